// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (not served by the registry
// here): a plain Service whose onMessageReceived/onNewToken the app overrides; nothing delivers
// messages to it on its own.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
