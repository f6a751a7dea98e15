/*
 * An alert of type "messages", which getKlass returns and toJson adds as the klass field.
 */
package com.ixderex.dashboard.alerts;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesAlert extends Alert {	
	@Override
	public String getKlass() {
		return "messages";
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("klass", "messages");
		return json;
	}
}
