/*
 * Models one subscription parsed from JSON, holding its identity fields, device, plan and a map of
 * feature values. setNickname, setFeature and disableFeature raise dirty flags that hasChanges
 * reports and resetChanges clears. toJson then serializes the id and features, normalizing
 * call-forwarding numbers. parseJson can run in a skinny mode that skips the device and the
 * feature set.
 */
package com.ixderex.dashboard.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import com.ixderex.dashboard.model.usage.BillingAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription implements Serializable {
	private int subscriptionId;
	private Device device;
	private String type;
	private Integer networkId;
	private String serialNumber;
	private String wifi;
	private String mdn;
	private String state;
	private String nickname;
	/**
	 * Dirty flags for pending edits; setters raise them, only resetChanges clears them, and
	 * parseJson leaves them alone.
	 */
	private Boolean nicknameChanged = false;
	private Boolean featuresChanged = false;
	private Date expirationDate;
	/**
	 * Feature name to JSON value, such as a Boolean or a forwarding number string; parseJson
	 * merges into this map rather than replacing it.
	 */
	private HashMap<String, Object> features;
	private BillingAccount plan;

	public Subscription() {
		super();
		this.device = new Device();
		this.features = new HashMap<String, Object>();
	}

	private void setFeaturesChanged(Boolean featuresChanged) {
		this.featuresChanged = featuresChanged;
	}

	private void setNicknameChanged(Boolean nicknameChanged) {
		this.nicknameChanged = nicknameChanged;
	}

	private void resetFeaturesChanged() {
		this.featuresChanged = false;
	}

	private void resetNicknameChanged() {
		this.nicknameChanged = false;
	}

	/**
	 * Keeps only digits and drops a leading 1 from an 11-digit result, so "+1 (555) 123-4567"
	 * becomes "5551234567"; ten-digit numbers pass through unchanged.
	 */
	private String normalizePhone(String phoneNumber) {
		String normalized = phoneNumber.replaceAll("[^0-9]", "");
		if (normalized.length() == 11 && normalized.startsWith("1")) {
			normalized = normalized.substring(1);
		}
		
		return normalized;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public void setNickname(String nickname) {
		// Flags a change only when the value differs, so setting the same nickname twice flags
		// once; a null current nickname always flags.
		if (this.nickname == null || !this.nickname.equals(nickname)) {
			this.nickname = nickname;
			this.setNicknameChanged(true);
		}
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSubscriptionId(int subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public void setPlan(BillingAccount plan) {
		this.plan = plan;
	}

	public void resetChanges() {
		this.resetNicknameChanged();
		this.resetFeaturesChanged();
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject features = new JSONObject();

		for (Map.Entry<String, Object> entry : this.features.entrySet()) {
			String feature = entry.getKey();
			Object value = entry.getValue();

			// Call-forwarding features send false for an empty number and normalized digits
			// otherwise; non-string values such as false go through unchanged.
			if (feature.equals("call_forward_busy") || feature.equals("call_forward_no_answer")) {
				if (value instanceof String) {
					String strValue = (String) value;
					
					if (strValue.isEmpty()) {
						features.put(feature, false);
					} else {
						// normalize the forwarding number.
						features.put(feature, this.normalizePhone(strValue));
					}
				} else {
					features.put(feature, value);
				}
			} else {
				features.put(feature, value);
			}
		}

		json.put("id", this.getSubscriptionId());
		json.put("features", features);

		return json;
	}

	public Boolean getFeaturesChanged() {
		return featuresChanged;
	}

	public Device getDevice() {
		return device;
	}

	/**
	 * Falls back from nickname to device name when the nickname is null or empty. It uses the
	 * formatted MDN only when the result is still null, so an empty device name is returned as "".
	 */
	public String getDisplayName() {
		String displayName = this.getNickname();
		if ((displayName == null || displayName.isEmpty()) && this.getDevice() != null) {
			displayName = this.getDevice().getName();
		}

		if (displayName == null) {
			displayName = AccountManager.formatPhoneNumber(this.getMdn());
		}

		return displayName;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public Object getFeature(String featureName) {
		return this.features.get(featureName);
	}

	public String getMdn() {
		return mdn;
	}

	public String getNickname() {
		return nickname;
	}

	public String getState() {
		return state;
	}

	public int getSubscriptionId() {
		return subscriptionId;
	}

	public String getType() {
		return type;
	}

	public BillingAccount getPlan() {
		return this.plan;
	}

	public boolean hasFeature(String featureName) {
		return this.features.containsKey(featureName);
	}

	/**
	 * A non-Boolean value such as a forwarding number counts as enabled; a missing feature counts
	 * as disabled.
	 */
	public boolean isFeatureEnabled(String featureName) {
		Object value = this.features.get(featureName);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}

		return value != null;
	}

	public Boolean isActive() {
		return "active".equals(state);
	}

	/**
	 * networkId is set by parseJson, which uses 0 when the JSON value is null.
	 */
	public Boolean isNetwork20() {
		return networkId.intValue() == 20;
	}

	public boolean isVoice() {
		return type.equals("voice");
	}

	public Boolean isNetwork2Or20() {
		return ((networkId.intValue() == 20) || (networkId.intValue() == 2));
	}

	public boolean hasChanges() {
		return getNicknameChanged() || getFeaturesChanged();
	}

	public String toString() {
		String str = new String();

		str += "SubscriptionId: " + subscriptionId + ", ";
		str += "MDN: " + mdn + ", ";
		str += "Type: " + type + ", ";
		str += "State: " + state + ", ";
		str += "Serial Number: " + serialNumber + ", ";
		str += "Nickname: " + nickname + ", ";
		str += "Device: " + device.getName();

		return str;
	}

	public Boolean isNetwork13() {
		return (networkId.intValue() == 13);
	}

	public Boolean isWifiV1() {
		if (wifi == null) {
			return false;
		}

		return (wifi.equals("v1"));
	}

	/**
	 * id and type are required and throw JSONException when missing; the other scalar fields
	 * become null, or 0 for network_id, when null in the JSON. With onlyParseSkinnyFields false,
	 * "device" and "feature_set" are required too.
	 */
	public void parseJson(JSONObject subscription, boolean onlyParseSkinnyFields) throws JSONException {
		this.subscriptionId = subscription.getInt("id");
		this.mdn = (subscription.isNull("mdn") ? null : subscription.getString("mdn"));
		this.type = subscription.getString("type");
		if (!subscription.isNull("class_name")) {
			subscription.getString("class_name");
		}
		
		this.networkId = (subscription.isNull("network_id") ? 0 : subscription.getInt("network_id"));
		this.state = (subscription.isNull("state") ? null : subscription.getString("state"));
		this.serialNumber = (subscription.isNull("serial_number") ? null : subscription.getString("serial_number"));
		if (!subscription.isNull("serial_type")) {
			subscription.getString("serial_type");
		}
		
		this.nickname = (subscription.isNull("nickname") ? null : subscription.getString("nickname"));
		this.wifi = subscription.optString("wifi", null);

		// The pattern expects literal ".000" milliseconds, so a timestamp with other millisecond
		// digits fails to parse and leaves the field as it was.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000ZZZZZ", Locale.US);
		try {
			if (!subscription.isNull("expiration_date")) {
				this.expirationDate = dateFormatter.parse(subscription.getString("expiration_date"));
			}
		} catch (ParseException pe) {
			// leave the expiration date unset
		}

		if (!onlyParseSkinnyFields) {
			JSONObject device = subscription.getJSONObject("device");
			this.device.parseJson(device);

			JSONObject featureset = subscription.getJSONObject("feature_set");
			Iterator<?> keys = featureset.keys();
			// Keys are merged into the existing map, so features absent from this feature_set keep
			// their earlier values.
			while (keys.hasNext()) {
				String key = (String) keys.next();
				this.features.put(key, featureset.get(key));
			}
		}
	}

	public Boolean getNicknameChanged() {
		return nicknameChanged;
	}

	public void setFeature(String featureName, Object value) {
		// The change flag is raised before the checks below, so even a dropped value marks the
		// subscription as changed.
		this.setFeaturesChanged(true);

		// Outside network 13, call forwarding is not switched on with a plain true.
		if (!this.isNetwork13() && (featureName.equals("call_forward_no_answer") || featureName.equals("call_forward_busy"))) {
			if (value instanceof Boolean) {
				if ((Boolean) value) {
					return;
				}
			}
		}

		this.features.put(featureName, value);
	}

	/**
	 * The stored false is sent as false by toJson, including for call-forwarding features.
	 */
	public void disableFeature(String featureName) {
		this.setFeaturesChanged(true);
		this.features.put(featureName, false);
	}
}
