/*
 * An alert of type "megabytes", which getKlass returns and toJson adds as the klass field.
 */
package com.ixderex.dashboard.alerts;

import org.json.JSONException;
import org.json.JSONObject;

public class MegabytesAlert extends Alert {
	@Override
	public String getKlass() {
		return "megabytes";
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("klass", "megabytes");
		return json;
	}
}
