/*
 * Shows Firebase push messages as local notifications and reports registration tokens to the web
 * layer. load initializes Hawk storage, keeps the bridge and notification manager in static fields
 * and creates a default channel from manifest metadata. getInstance reads that static bridge, so a
 * messaging service running outside the plugin can reach it. Registration is a stored flag plus a
 * token fetch whose result arrives as a listener event. sendMessage looks up title and body text
 * in the app's metadata by the message's localization keys and posts them as a notification.
 */
package com.lornevik.capacitor.pushnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;

@CapacitorPlugin(name = "PushNotifications")
public class PushNotificationsPlugin extends Plugin {

  private static final String TAG = "PushNotificationsPlugin";
  private static final String CHANNEL_ID = "PushNotificationsPluginChannel";
  /**
   * Metadata key holding the default channel's visible name.
   */
  private static final String CHANNEL_NAME_ID = "com.lornevik.capacitor.pushnotifications.channelname";
  private static final String IS_REGISTERED_KEY = "isRegistered";
  private static final String STORE_REGISTER_FLAG_ERROR = "Failed to store isRegister flag.";
  /**
   * Metadata key holding the small icon's resource id.
   */
  private static final String NOTIFICATION_ICON_ID = "com.lornevik.capacitor.pushnotifications.icon";

  private static final String EVENT_TOKEN_CHANGE = "pushNotificationToken";
  private static final String EVENT_TOKEN_ERROR = "pushNotificationTokenError";

  /**
   * Both stay null until load runs; getInstance returns null and sendMessage ignores pushes until
   * then.
   */
  private static Bridge mStaticBridge;
  private static NotificationManager mNotificationManager;

  @Override
  public void load() {
    super.load();
    // Hawk is initialized here, before any registration method reads or writes the flag.
    Hawk.init(getContext()).build();
    mStaticBridge = this.bridge;
    mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

    createNotificationChannel();
  }

  private void createNotificationChannel() {
    ApplicationInfo appInfo;
    try {
      appInfo = getContext().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Exception occurred when fetching the package name", e);
      return;
    }

    Bundle bundle = appInfo.metaData;
    // Without application metadata the default channel is not created.
    if (bundle == null) {
      Log.w(TAG, "Bundle was null. Can not create channel");
      return;
    }

    String channelName = bundle.getString(CHANNEL_NAME_ID);
    // The channel id is fixed so sendMessage can fall back to it when a push names no channel.
    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
    mNotificationManager.createNotificationChannel(channel);
  }

  /**
   * Returns the loaded plugin instance.
   *
   * @return the plugin, or null if the bridge, its web view or the plugin is not available
   */
  public static PushNotificationsPlugin getInstance() {
    if (mStaticBridge == null || mStaticBridge.getWebView() == null) {
      return null;
    }

    PluginHandle pushNotifications = mStaticBridge.getPlugin("PushNotifications");

    if (pushNotifications == null) {
      return null;
    }
    return (PushNotificationsPlugin) pushNotifications.getInstance();
  }

  /**
   * Resolves with the registration flag stored through Hawk.
   */
  @PluginMethod
  public void isRegisteredForRemoteMessages(PluginCall call) {
    JSObject response = new JSObject();
    // Falls back to false when no flag has been stored yet.
    response.put(IS_REGISTERED_KEY, Hawk.get(IS_REGISTERED_KEY, false));
    call.resolve(response);
  }

  @PluginMethod
  public void requestUserAuthorization(PluginCall call) {
    call.resolve();
  }

  /**
   * There is no exact equivalent on Android, so this always resolves with AUTHORIZED.
   */
  @PluginMethod
  public void getAuthorizationStatus(PluginCall call) {
    String status = "AUTHORIZED";
    JSObject response = new JSObject();
    response.put("status", status);
    call.resolve(response);
  }

  @PluginMethod
  public void registerForRemoteMessages(PluginCall call) {
    // The call resolves as soon as the flag is saved; the token is emitted later as a
    // pushNotificationToken event, or as an error event on failure.
    if (Hawk.put(IS_REGISTERED_KEY, true)) {
      call.resolve();
    } else {
      call.reject(STORE_REGISTER_FLAG_ERROR);
      // A failed write stops here, so no token is requested.
      return;
    }

    FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(task -> {
          if (task.isSuccessful()) {
            sendToken(task.getResult());
          } else if (task.getException() != null) {
            sendException(task.getException());
          }
        });
  }

  @PluginMethod
  public void unregisterForRemoteMessages(PluginCall call) {
    // Only the stored flag changes; the Firebase token is not touched.
    if (Hawk.put(IS_REGISTERED_KEY, false)) {
      call.resolve();
    } else {
      call.reject(STORE_REGISTER_FLAG_ERROR);
    }
  }

  @PluginMethod
  public void getToken(PluginCall call) {
    FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(task -> {
          if (task.isSuccessful()) {
            JSObject response = new JSObject();
            response.put("token", task.getResult());
            call.resolve(response);
          } else {
            call.reject("Token could not ", task.getException());
          }
        });
  }

  public void sendException(Exception exception) {
    JSObject error = new JSObject();
    error.put("error", exception.getMessage());
    // Passing true keeps the event until a listener is attached, so an error raised before the web
    // layer subscribes still reaches it.
    notifyListeners(EVENT_TOKEN_ERROR, error, true);
  }

  public void sendMessage(RemoteMessage message) {

    if (mNotificationManager == null) {
      Log.w(TAG, "NotificationManager was null. Ignoring this push.");
      return;
    }
    // Messages without a notification part are not shown.
    if (message.getNotification() == null) {
      Log.w(TAG, "RemoteMessage did not contain a notification. Ignoring this push.");
      return;
    }

    ApplicationInfo appInfo;
    try {
      appInfo = getContext().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Exception occurred when fetching the package name", e);
      return;
    }

    Bundle bundle = appInfo.metaData;
    if (bundle == null) {
      Log.w(TAG, "Bundle was null. Ignoring this push.");
      return;
    }

    // getInt returns 0 when the icon key is absent.
    int iconId = bundle.getInt(NOTIFICATION_ICON_ID);
    // The push's localization keys name metadata entries, and the strings stored under them become
    // the text.
    String title = bundle.getString(message.getNotification().getTitleLocalizationKey());
    String body = bundle.getString(message.getNotification().getBodyLocalizationKey());

    // If either key has no metadata entry, the whole push is dropped.
    if (title == null || body == null) {
      Log.w(TAG, "Invalid localization keys. Ignoring this push.");
      return;
    }

    String[] titleArgs = message.getNotification().getTitleLocalizationArgs();
    if (titleArgs != null && titleArgs.length > 0) {
      // Example: metadata text "%s new items" with args ["3"] becomes "3 new items"; a placeholder
      // without an argument makes String.format throw.
      title = String.format(title, titleArgs);
    }

    String[] messageArgs = message.getNotification().getBodyLocalizationArgs();
    if (messageArgs != null && messageArgs.length > 0) {
      body = String.format(body, messageArgs);
    }

    String channelId = message.getNotification().getChannelId();
    // An absent or empty channel id falls back to the channel created in load.
    String locChannelId = (channelId == null || channelId.isEmpty()) ? CHANNEL_ID : channelId;

    Integer priority = message.getNotification().getNotificationPriority();
    // Priority defaults to high when the push gives none.
    Integer locPriority = (priority == null) ? NotificationCompat.PRIORITY_HIGH : priority;

    // Every push uses id 0, so each new notification replaces the previous one.
    mNotificationManager.notify(
        0,
        new NotificationCompat.Builder(getContext(), locChannelId)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(iconId)
            .setPriority(locPriority)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .build());
  }

  public void sendToken(String token) {
    JSObject data = new JSObject();
    data.put("value", token);
    // Also retained, so a token that arrives from onNewToken before any listener exists is still
    // delivered.
    notifyListeners(EVENT_TOKEN_CHANGE, data, true);
  }
}
