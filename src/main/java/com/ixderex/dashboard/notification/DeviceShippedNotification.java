/*
 * Notification built by Notification.create for the DeviceShipped class name; it keeps the shared
 * fields and shows the good-news title instead of the default.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceShippedNotification extends Notification {

    DeviceShippedNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.notify_title_goodnews);
    }
}
