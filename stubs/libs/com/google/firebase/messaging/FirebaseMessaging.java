// Stand-in for Firebase Cloud Messaging's client: the push service can't be reached here, so the device token is made on the device.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
