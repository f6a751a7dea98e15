// Stand-in for Firebase instance id (not served by the registry here): b = getInstance,
// c = getInstanceId. The task succeeds with a token made on this device, kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

import c.a.a.b.k.h;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId b() {
        return INSTANCE;
    }

    public h<a> c() {
        return h.forResult(() -> TOKEN);
    }
}
