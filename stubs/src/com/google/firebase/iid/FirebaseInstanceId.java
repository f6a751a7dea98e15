// Stand-in for com.google.firebase.iid.FirebaseInstanceId (not served by the registry here). The
// task of getInstanceId succeeds with a token made on this device, kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

import com.google.android.gms.tasks.Task;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forResult(() -> TOKEN);
    }
}
