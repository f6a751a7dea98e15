/*
 * Builds the device list from a JSON array, sorts it by name and flags it sorted. parseDevices
 * appends, so a second call keeps the earlier devices and sorts them all together; getDevices
 * returns a new array each time.
 */
package com.ixderex.dashboard.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The account's devices. parseDevices sorts them by name, case-insensitively, and marks the list
 * sorted; until then the screens wait.
 */
public class DeviceList {
	private ArrayList<Device> devices = new ArrayList<Device>();
	private boolean sorted = false;

	public void parseDevices(JSONArray data) throws JSONException {
		for (int i = 0; i < data.length(); i++) {
			Device device = new Device();
			// A non-object element throws here, leaving the devices added so far unsorted and the
			// sorted flag unchanged.
			device.parseJson(data.getJSONObject(i));
			devices.add(device);
		}

		// A null name sorts as an empty one.
		Collections.sort(devices, new Comparator<Device>() {
			public int compare(Device d1, Device d2) {
				String name1 = (d1.getName() != null ? d1.getName() : "");
				String name2 = (d2.getName() != null ? d2.getName() : "");

				// For example "alpha" sorts before "Beta"; the sort is stable, so equal names keep
				// their JSON order.
				return name1.compareToIgnoreCase(name2);
			}
		});
		sorted = true;
	}

	public boolean isSorted() {
		return sorted;
	}

	public Device[] getDevices() {
		return devices.toArray(new Device[0]);
	}

	public int getDeviceCount() {
		return devices.size();
	}

	/**
	 * The subscription of the first device that serves the given id, or null.
	 */
	public Subscription getSubscriptionById(int subscriptionId) {
		for (Device device : devices) {
			if (device.getSubscription() != null && device.getSubscription().getSubscriptionId() == subscriptionId) {
				return device.getSubscription();
			}
		}
		return null;
	}
}
