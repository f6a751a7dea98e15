/*
 * Turns one element of the devices JSON array into a name, an active flag and an optional
 * Subscription parsed with its second argument true.
 */
package com.ixderex.dashboard.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One device: its name, whether it is active, and the subscription it serves, if any.
 */
public class Device implements Serializable {
	private String name;
	private boolean active;
	private Subscription subscription;

	/**
	 * "name" may be null. An absent "active" counts as inactive. A null or absent "subscription"
	 * leaves none; otherwise its skinny fields are parsed.
	 */
	public void parseJson(JSONObject device) throws JSONException {
		this.name = (device.isNull("name") ? null : device.getString("name"));
		// optBoolean gives false for an absent key or a value it cannot read as a boolean, so
		// parsing never fails here.
		this.active = device.optBoolean("active");
		if (!device.isNull("subscription")) {
			// A new Subscription is made only when one is present; otherwise the field keeps its
			// earlier value, which is null for a new Device.
			this.subscription = new Subscription();
			this.subscription.parseJson(device.getJSONObject("subscription"), true);
		}
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}
}
