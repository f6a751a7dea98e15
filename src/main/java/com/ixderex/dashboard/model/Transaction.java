/*
 * Holds one referral credit read from a JSON object. The constructor parses the date with a
 * US-locale yyyy-MM-dd pattern and reads the amount, and throws JSONException if either is missing
 * or unreadable.
 */
package com.ixderex.dashboard.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One referral credit: the day it was earned and its amount.
 */
public class Transaction {
	private Date date;
	private double amount;

	/**
	 * Needs "date" (yyyy-MM-dd) and "amount".
	 */
	Transaction(JSONObject json) throws JSONException {
		try {
			// The parsed Date is midnight of that day in the default time zone.
			date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(json.getString("date"));
		} catch (ParseException e) {
			throw new JSONException("Invalid date format yyyy-MM-dd: " + json.getString("date"));
		}
		amount = json.getDouble("amount");
	}

	public Date getDate() {
		return date;
	}

	public double getAmount() {
		return amount;
	}
}
