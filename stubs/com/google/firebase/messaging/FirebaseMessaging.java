// Stand-in for Firebase Messaging, which needs Google Play services and Google's push servers:
// registers this app instance once with a random token and gives that token on every later call.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) token = UUID.randomUUID().toString();
        // Already complete; Firebase's token arrives asynchronously.
        return new Task<>(token, null);
    }
}
