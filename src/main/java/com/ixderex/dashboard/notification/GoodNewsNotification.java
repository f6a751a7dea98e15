/*
 * Notification with the good-news title; Notification.create builds it for the AccessoryShipped
 * class name, while DeviceShipped has its own class with the same title.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodNewsNotification extends Notification {

    GoodNewsNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.notify_title_goodnews);
    }
}
