/*
 * Stand-in for Firebase Cloud Messaging's client (firebase-messaging is not served): only the
 * members the push plugin calls. It makes the app's registration token when first asked and keeps
 * it until the app's service is handed a new one; messages come from the host, which hands them to
 * the app's FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // A random UUID is made at once; FCM gets the token from its servers and completes the
            // task later.
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    /** A new registration token, handed to the app's service, replaces the kept one. */
    synchronized void setToken(String token) {
        this.token = token;
    }
}
