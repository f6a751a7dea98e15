/*
 * Notification built by Notification.create for the UserUnsuspendSubscription class name; only the
 * shared fields and default title apply.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUnsuspendSubscriptionNotification extends Notification {

    UserUnsuspendSubscriptionNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }
}
