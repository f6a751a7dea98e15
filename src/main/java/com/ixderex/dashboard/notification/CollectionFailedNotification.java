/*
 * Notification that Notification.create builds for the CollectionFailed class name; it reads only
 * the shared fields and replaces the default title with the warning string.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFailedNotification extends Notification {

    CollectionFailedNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.notify_title_warning);
    }
}
