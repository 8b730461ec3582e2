/*
 * Capacitor plugin, exposed to JavaScript as "NativeLinks", whose one method opens the system
 * app-details settings page for this app. The JavaScript call stays pending until the user comes
 * back from that page.
 */
package com.garravan.privorio.localplugins;

import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativeLinks")
public class NativeLinksPlugin extends Plugin {

    /**
     * Opens the app settings screen
     */
    @PluginMethod(returnType = PluginMethod.RETURN_NONE)
    public void openAppSettings(PluginCall call) {
        // "activityResult" names the @ActivityCallback method below, so renaming one without the
        // other breaks the callback lookup. The "package:" URI points the settings screen at this
        // app.
        startActivityForResult(
                call,
                new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.parse("package:" + getActivity().getPackageName())
                ),
                "activityResult"
        );
    }

    // Called by name once the settings screen returns
    @ActivityCallback
    private void activityResult(PluginCall call, androidx.activity.result.ActivityResult result) {
        // The ActivityResult is ignored, so the call resolves with no data whatever the user did
        // in settings.
        call.resolve();
    }

}
