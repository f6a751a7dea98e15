/*
 * Notification built for the MinutesAlert class name; it uses the minutes-alert title, which
 * SubscriptionMinutesAlertNotification also returns, so the two differ only by type.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MinutesAlertNotification extends Notification {

    MinutesAlertNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.notify_title_minutes_alert);
    }
}
