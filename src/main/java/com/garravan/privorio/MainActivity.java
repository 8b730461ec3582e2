/*
 * Hosts the app's Capacitor web bridge and forwards Firebase Dynamic Links into it. onCreate sets
 * up the error registry and splash screen and registers four native plugins, all before the bridge
 * is created. When the activity receives a new intent, it stores that intent and asks Firebase to
 * resolve a dynamic link from it. A resolved link is wrapped in a plain ACTION_VIEW intent and
 * handed to the bridge, as if the URL had opened the app directly.
 */
package com.garravan.privorio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.community.firebaseanalytics.FirebaseAnalytics;
import com.garravan.privorio.localplugins.AppReviewPlugin;
import com.garravan.privorio.localplugins.NativeFilesPlugin;
import com.garravan.privorio.localplugins.NativeLinksPlugin;

import util.ErrorRegistry;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class MainActivity extends BridgeActivity {

    /**
     * Tag for log lines, taken from the runtime class name.
     */
    public final String logTag = getClass().getName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ErrorRegistry.init();
        // The androidx splash screen has to be installed before super.onCreate sets up the
        // activity's content.
        androidx.core.splashscreen.SplashScreen.installSplashScreen(this);
        registerPlugin(FirebaseAnalytics.class);
        registerPlugin(NativeLinksPlugin.class);
        registerPlugin(NativeFilesPlugin.class);
        registerPlugin(AppReviewPlugin.class);
        // Capacitor builds the bridge here from the plugins registered so far, so every
        // registerPlugin call must come before this line.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleDeepLink reads getIntent(), so the new intent replaces the one the activity was
        // started with.
        setIntent(intent);
        handleDeepLink();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resolution is asynchronous and the result arrives in the listeners below. A null linkData
     * means the intent held no dynamic link, and then nothing is forwarded.
     */
    public void handleDeepLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData linkData) {
                Uri deepLink = null;
                if (linkData != null) {
                    deepLink = linkData.getLink();
                    Log.i(logTag, "deepLink received : " + deepLink);
                }
                if (deepLink != null) {
                    JSObject data = new JSObject();
                    data.put("url", deepLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(deepLink);
                    // The bridge receives the resolved URL as ACTION_VIEW data, in the same shape
                    // as a URL that launched the app.
                    getBridge().onNewIntent(intent);
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(logTag, "getDynamicLink:onFailure", e);
            }
        });
    }
}
