/*
 * Notification built for the PortUpdateRequired class name; it extends PortUpdatedNotification, so
 * instanceof checks for that type match it, but overrides getTitle again with its own string.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PortUpdateRequiredNotification extends PortUpdatedNotification {

    PortUpdateRequiredNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.notify_title_port_update_required);
    }
}
