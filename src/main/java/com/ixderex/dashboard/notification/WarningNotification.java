/*
 * Warning-titled notification that Notification.create uses for both the admin suspend and admin
 * hotline class names, so the two cannot be told apart by type.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningNotification extends Notification {

    WarningNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.notify_title_warning);
    }
}
