/*
 * Turns data pushes into system notifications for the signed-in account and starts a cloud
 * registration when the push token changes. onMessageReceived parses the JSON carried under the
 * data key "message", builds a Notification and passes it to showNotification. showNotification
 * drops the notification when its access id differs from the account's and otherwise posts it with
 * a tap intent that opens SplashActivity.
 */
package com.ixderex.dashboard.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixderex.dashboard.R;
import com.ixderex.dashboard.SplashActivity;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.notification.Notification;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase push-message receiver: shows incoming messages as notifications and
 * re-registers the device when its token changes.
 */
public class TingFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "TingFirebaseMsgService";

    @Override
    public void onCreate() {
        super.onCreate();
        // A push may start the process before any activity: the base URL and access id come from
        // the stored preferences.
        AccountManager.getInstance().loadPreferences(this);
    }

    /**
     * The id is whole seconds since the epoch and serves as both the PendingIntent request code
     * and the notification id. Two messages in the same second share it and the second replaces
     * the first: 5000400 ms and 5000999 ms both give 5000.
     */
    private void showNotification(Notification notification) {

        Intent intent = new Intent(this, SplashActivity.class);
        final int id = (int)(System.currentTimeMillis() / 1000);

        String accessId = AccountManager.getInstance().getAccessId();
        SharedPreferences settings = this.getSharedPreferences("TingAppPreferences", Context.MODE_PRIVATE);
        // When the singleton has no access id, the stored preference is used, with an empty
        // default so the equals call below cannot see null.
        if(accessId == null) {
            accessId = settings.getString(this.getString(R.string.pref_key_ting_access_id), "");
        }
        String notifyId = notification.getAccessId();

        // A notification without an access id is shown for any account.
        if(notifyId != null && !accessId.equals(notifyId)) {
            AccountManager.logError(Log.INFO, TAG, "Notification does not match access Id, ignore: "+AccountManager.getInstance().getAccessId()+"/"+notification.getAccessId());
            return;
        }
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification needs a registered channel; creating the same channel
        // again on each call does not add a duplicate.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    this.getString(R.string.notify_default_channel_id),
                    this.getString(R.string.notify_default_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(channel);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire once, and from Android 12 a PendingIntent must
        // declare FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.notify_default_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_home)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getMessage())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        notificationManager.notify(id, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only data messages become notifications. A data message without "message" is only
        // logged, and only when it has a collapse key, and parse or build failures are logged
        // without showing anything.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            String collapseKey = remoteMessage.getCollapseKey();
            String json = data.get("message");
            if(json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Notification notification = Notification.create(this, jsonObject);
                    showNotification(notification);
                } catch(ServiceException e) {
                    AccountManager.logError(Log.ASSERT, TAG, e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if(collapseKey != null) {
                    Log.d(TAG, "Got a tickle: "+collapseKey);
                }
            }
        }

        // The notification payload is only logged here.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        String regId = AccountManager.getRegistrationId(this);
        // Registration starts when no id is stored, when the stored id differs from the new token,
        // or when the device is not marked registered.
        if(regId.isEmpty() || !regId.equals(token) || !AccountManager.isRegistered(this)) {
            CloudRegistrationTask task = new CloudRegistrationTask(this);
            task.setRegistrationId(token);
            task.execute();
        }
    }

}
