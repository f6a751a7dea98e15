/*
 * Turns a fixed array of devices into list rows, each with a title and a description inflated from
 * one row layout. Without a subscription the title is the device's own name. Otherwise the title
 * falls back from the subscription nickname to the subscribed device's name, and then to the
 * formatted number. getItem maps a tapped position back to the same device the row shows.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Device;
import com.ixderex.dashboard.model.Subscription;

import java.util.ArrayList;

/**
 * Lists every device, inactive ones too: tapping one tells the user it is not active. The list is
 * copied once here and never changes afterwards.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    /**
     * Filled only by the constructor; every position used by getItemCount, getItem and
     * onBindViewHolder indexes this list.
     */
    private final ArrayList<Device> devices;
    private final Context context;

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionView;
        TextView titleView;

        public DeviceViewHolder(View v, int viewType) {
            super(v);

            descriptionView = v.findViewById(R.id.devListDesc);
            titleView = v.findViewById(R.id.devListTitle);
        }
    }

    /**
     * Input order is kept. A null array throws before anything is added.
     */
    public DeviceListAdapter(Context context, Device[] devices)  {
        this.context = context;
        this.devices = new ArrayList<Device>();
        for (Device device : devices) {
            this.devices.add(device);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Uses the same indexing as onBindViewHolder, so position 0 is the first device passed in; an
     * out-of-range position throws IndexOutOfBoundsException.
     */
    public Device getItem(int position) { return devices.get(position); }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        Device device = devices.get(position);
        Subscription subscription = device.getSubscription();

        // Example: a subscription with a null nickname whose device has no name gets its formatted
        // number as the title, and that same number also appears as the description below.
        if (subscription == null) {
            holder.titleView.setText(device.getName());
        } else if(subscription.getNickname() != null) {
            holder.titleView.setText(subscription.getNickname());
        } else {
            Device subDevice = subscription.getDevice();
            if (subDevice != null && subDevice.getName() != null) {
                holder.titleView.setText(subDevice.getName());
            } else {
                String numberText = AccountManager.formatPhoneNumber(subscription.getMdn());
                holder.titleView.setText(numberText);
            }
        }

        if (subscription != null) {
            holder.descriptionView.setText(
                    AccountManager.formatPhoneNumber(subscription.getMdn()));
        } else {
            // Without a subscription there is no number to show, so the inactive message takes its
            // place.
            holder.descriptionView.setText(context.getString(R.string.device_inactive_message));
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent is
        // passed so its layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_multi, parent, false);
        return new DeviceViewHolder(v, viewType);
    }
}
