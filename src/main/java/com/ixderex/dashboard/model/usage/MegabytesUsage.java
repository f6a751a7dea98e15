/*
 * Parses one data-usage record from JSON and writes it back as a summary string labelled
 * FEATURE_MEGABYTES; no time is read, so getTime has nothing to return but an empty string.
 */
package com.ixderex.dashboard.model.usage;

import org.json.JSONException;
import org.json.JSONObject;

public class MegabytesUsage extends Subscription {

	private long   bytes;
	private int    kilobytes;
	private String countryCode;
	private String countryName;
	private Double roamingCharge;

	/**
	 * The country fields go through getOptionalString, while the charge and both size counts use
	 * throwing getters and fail with JSONException if missing.
	 */
	MegabytesUsage(JSONObject json) throws JSONException {
		super(json);

		countryCode    = getOptionalString(json, "country_code");
		countryName    = getOptionalString(json, "country_name");
		roamingCharge  = json.getDouble("roaming_charge");
		bytes          = json.getLong("bytes");
		kilobytes      = json.getInt("kilobytes");
	}

	@Override public FeatureTiers.FeatureType getFeature() {
		return FeatureTiers.FeatureType.FEATURE_MEGABYTES;
	}

	@Override public String getTime() {
		return "";
	}

	@Override public String getSummary() throws JSONException {
		JSONObject json = toJson();
		
		json.put("feature_type", "megabytes");
		json.put("country_code", countryCode);
		json.put("country_name", countryName);
		json.put("roaming_charge", roamingCharge);
		json.put("bytes", bytes);
		json.put("kilobytes", kilobytes);
		
		return json.toString();
	}

	/********** getters **********/

	public long getBytes() {
		return bytes;
	}

	
	public String getCountryName() {
		return countryName;
	}
	public String getMegabytes() {
		// Works from kilobytes rather than bytes, dividing by 1024 and rounding to two decimals in
		// the default locale; for example 1536 kilobytes gives "1.50".
		return String.format("%.2f",(double)kilobytes/1024);
	}
}
