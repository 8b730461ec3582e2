package com.lornevik.capacitor.pushnotifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Forwards Firebase messages and new tokens to the push plugin, only while that plugin is loaded.
 */
public class PushNotificationsMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    // Null while the bridge, its web view or the plugin is unavailable. The message is then
    // dropped.
    PushNotificationsPlugin plugin = PushNotificationsPlugin.getInstance();
    if (plugin != null) {
      plugin.sendMessage(remoteMessage);
    }
  }

  /**
   * Called when a new token is generated; forwards it to the plugin if it is loaded.
   */
  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    PushNotificationsPlugin plugin = PushNotificationsPlugin.getInstance();
    if (plugin != null) {
      plugin.sendToken(token);
    }
  }
}
