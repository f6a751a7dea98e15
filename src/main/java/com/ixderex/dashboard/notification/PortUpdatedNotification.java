/*
 * Notification built for the PortUpdated class name with the port-updated title;
 * PortUpdateRequiredNotification extends it, so instanceof checks on this type also match that
 * subclass.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PortUpdatedNotification extends Notification {

    PortUpdatedNotification(Context context, JSONObject json)
        throws JSONException {
        super(context, json);
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.notify_title_port_updated);
    }
}
