/*
 * An alert of type "minutes", which getKlass returns and toJson adds as the klass field.
 */
package com.ixderex.dashboard.alerts;

import org.json.JSONException;
import org.json.JSONObject;

public class MinutesAlert extends Alert {
	@Override
	public String getKlass() {
		return "minutes";
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("klass", "minutes");
		return json;
	}	
}
