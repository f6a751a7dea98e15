/*
 * Catch-all notification that Notification.create builds for cloud and push messages and for other
 * JSON carrying a message key.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNotification extends Notification {

    BaseNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }
}
