/*
 * Notification built for the SubscriptionMessagesAlert class name; its constructor only runs the
 * shared parsing, and its title is the same messages-alert string as MessagesAlertNotification.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionMessagesAlertNotification extends Notification {

    SubscriptionMessagesAlertNotification(Context context, JSONObject json) throws JSONException {
        super(context, json);
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.notify_title_messages_alert);
    }
}
