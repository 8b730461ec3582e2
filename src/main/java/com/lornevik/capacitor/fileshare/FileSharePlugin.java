/*
 * Lets the web layer share a file through the Android chooser and learn which app received it.
 * shareFile wraps the URI in an ACTION_SEND intent and opens the chooser, while the receiver
 * registered in load records the component the chooser reports. isPresenting allows only one
 * chooser at a time, and stopped records whether the activity left the foreground. activityResult
 * combines both flags with the recorded component to resolve the call.
 */
package com.lornevik.capacitor.fileshare;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "FileShare")

public class FileSharePlugin extends Plugin {

   private EchoImplementation implementation = new EchoImplementation();

   private boolean stopped = false;
   private boolean isPresenting = false;
   private ComponentName chosenComponent;
   private BroadcastReceiver broadcastReceiver;

   @PluginMethod
   public void echo(PluginCall call) {
      String value = call.getString("value");


      JSObject ret = new JSObject();
      ret.put("value", implementation.echo(value));
      call.resolve(ret);
   }

   @PluginMethod
   public void canShare(PluginCall call) {
      JSObject ret = new JSObject();
      ret.put("value", true);
      call.resolve(ret);
   }

   @PluginMethod
   public void shareFile(PluginCall call) {
      // A second call while a chooser is open is rejected below; the flag is cleared only in
      // activityResult.
      if (!isPresenting) {
         String path = call.getString("path");
         Uri uri = path == null ? null : Uri.parse(path);

         // A missing path resolves with an empty object, the same result a cancelled share gives.
         if (uri == null) {
            call.resolve(new JSObject());
            return;
         }
         Log.e("attempting to get uri:", uri.toString());
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setClipData(ClipData.newRawUri("", uri));
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

         // Only content: URIs get a MIME type and EXTRA_STREAM; other schemes carry just the clip
         // data. setFlags below replaces the earlier read/write pair with read-only.
         if(isFileUrl(uri.toString())){

            String mimeType = getMimeType(uri.toString());
            // getMimeType returns null for a missing or unknown extension, so the wildcard type is
            // used.
            if (mimeType == null) mimeType = "*/*";
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               intent.setDataAndType(uri, mimeType);
            }

            //maybe it should be read and/or write
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         }

         // The chooser reports the chosen app by sending this broadcast, which load() receives.
         Intent chosen = new Intent(Intent.EXTRA_CHOSEN_COMPONENT).setPackage(getContext().getPackageName());
         // The broadcast PendingIntent is mutable so the system can add the chosen component to it
         // when it fires.
         Intent chooser = Intent.createChooser(intent, "",
               PendingIntent.getBroadcast(getContext(), 0, chosen, PendingIntent.FLAG_MUTABLE).getIntentSender());

         chooser.addCategory(Intent.CATEGORY_DEFAULT);
         // Reset before launching so a stop from an earlier share does not change this result.
         stopped = false;
         isPresenting = true;
         startActivityForResult(call, chooser, "activityResult");
      } else {
         call.reject("Can't share while sharing is in progress");
      }
   }

   @Override
   public void load() {
      // The receiver only stores the component, and nothing clears it, so chosenComponent keeps
      // the last value reported by any share.
      broadcastReceiver = new BroadcastReceiver() {
         @Override public void onReceive(Context context, Intent intent) {
            chosenComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
         }
      };
      // The filter matches the action of the chooser's broadcast, and not exporting the receiver
      // keeps other apps from delivering it.
      ContextCompat.registerReceiver(getActivity(), broadcastReceiver, new IntentFilter(Intent.EXTRA_CHOSEN_COMPONENT), ContextCompat.RECEIVER_NOT_EXPORTED);
   }

   @Override
   protected void handleOnDestroy() {
      if (this.broadcastReceiver != null) {
         getActivity().unregisterReceiver(this.broadcastReceiver);
      }
   }

   @Override
   protected void handleOnStop() {
      super.handleOnStop();
      stopped = true;
   }

   @ActivityCallback
   private void activityResult(PluginCall call, ActivityResult result) {
      // Example: a cancelled result with stopped false resolves {}; a cancelled result after a
      // stop, or any other code, resolves activityType with the package, or an empty string if no
      // component was recorded.
      if (result.getResultCode() == Activity.RESULT_CANCELED && !stopped) {
         call.resolve(new JSObject());
      } else {
         JSObject response = new JSObject();
         response.put("activityType", chosenComponent != null ? chosenComponent.getPackageName() : "");
         call.resolve(response);
      }
      isPresenting = false;
   }

   private String getMimeType(String url) {
      String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
      String mimeType = null;
      if (fileExtension != null) {
         mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
      }
      return mimeType;
   }

   private boolean isHttpUrl(String url) {
      return url.startsWith("http");
   }

   private boolean isFileUrl(String url) {
      return url.startsWith("content:");
   }
}
