/*
 * Holds alerts parsed from a JSON "alerts" array, sorted by ascending threshold after each load,
 * and offers iteration and lookup by id.
 */
package com.ixderex.dashboard.alerts;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertList {
	private ArrayList<Alert> alerts = new ArrayList<Alert>();
	private boolean sorted = false;
	
	private void sortAlerts() {
    	// Loaded alerts always have a threshold here, since fromJson reads it with getInt.
    	Collections.sort(alerts, new Comparator<Alert>() {
			@Override
			public int compare(Alert a, Alert b) {
				return a.getThreshold().compareTo(b.getThreshold());
			}
		});
    	sorted = true;
	}
	
	public boolean isSorted() {
		return sorted;
	}

	/**
	 * Appends to any alerts already held. A JSONException stops at the failing entry but keeps the
	 * entries before it, and the list is still sorted.
	 */
	public void load(JSONObject object) {
		try {
			JSONArray array = object.getJSONArray("alerts");

			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Alert alert = Alert.fromJson(json);
				alerts.add(alert);
			}

		} catch (JSONException e) {
			Log.e("TingAlertList", "Failed to parse alert:" + e.getMessage());
		}
		
		sortAlerts();
	}

	public Iterator<Alert> iterator() {
		return alerts.iterator();
	}

	public int size() {
		return alerts.size();
	}
	
	public Alert[] toArray() {
		return alerts.toArray(new Alert[0]);
	}
	
	/**
	 * A linear search that returns null when no alert has the id.
	 */
	public Alert findAlert(int id) {
		Iterator<Alert> alertIterator = iterator();
		while (alertIterator.hasNext()) {
			Alert alert = alertIterator.next();
			if (alert.getAlertId().intValue() == id) return alert;
		}
		return null;
	}
}
