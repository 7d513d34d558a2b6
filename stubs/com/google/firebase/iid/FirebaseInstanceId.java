// Stand-in for Firebase Instance ID (the served firebase-iid needs firebase-common, which is not served): the app
// install's id, made once and kept on the device, is also its push token.
package com.google.firebase.iid;

import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final SharedPreferences store;

    private FirebaseInstanceId(FirebaseApp app) {
        store = app.getApplicationContext().getSharedPreferences("firebase-iid", 0);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId(FirebaseApp.getInstance());
        return instance;
    }

    public synchronized String getId() {
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).apply();
        }
        return id;
    }

    public String getToken() {
        return getId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        String id = getId();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return id;
            }
        });
    }
}
