/*
 * Stand-in for Firebase Cloud Messaging's service base (firebase-messaging is not served): the
 * system starts the app's service, declared for com.google.firebase.MESSAGING_EVENT, with an
 * intent. One with a "token" extra brings a new registration token; any other is a message whose
 * extras are its fields (see RemoteMessage).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent.getStringExtra("token");
        if (token != null) {
            FirebaseMessaging.getInstance().setToken(token);
            onNewToken(token);
        } else {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
