/*
 * Holds a customer's referral status read from backend JSON. parseJson fills the promo code,
 * landing page, credit total and use count; parseTransactions later adds the credit list and sets
 * loaded. PromoCode is an inner class, so its getUrl reads the enclosing Referral's landingPage
 * and it can only be created through a Referral. The getters return the fields as stored, which
 * are null or zero until the matching parse has run.
 */
package com.ixderex.dashboard.model;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's referral status: promo code, landing page, credits earned and times used, and,
 * once parseTransactions has run, each credit earned. updatedTime is in seconds.
 */
public class Referral {
	private PromoCode promoCode;
	private URL landingPage;
	private double amount;
	private Integer timesUsed;
	private Transaction[] transactions;
	/**
	 * Stays false until parseTransactions completes; parseJson alone never sets it.
	 */
	private boolean loaded = false;
	/**
	 * Zero means markUpdated has never run.
	 */
	private long updatedTime = 0;

	/**
	 * The code a friend enters and the discount it gives. It is also the share link: getId() is
	 * the code and getUrl() the landing page.
	 */
	public class PromoCode {
		private String code;
		private int discountAmount;

		public String getCode() {
			return code;
		}

		public int getDiscountAmount() {
			return discountAmount;
		}

		public String getId() {
			return code;
		}

		public URL getUrl() {
			return landingPage;
		}
	}

	/**
	 * Reads the "customer_referral_data" object. All keys are required.
	 */
	public void parseJson(JSONObject data) throws JSONException {
		JSONObject promo = data.getJSONObject("promo_code");
		promoCode = new PromoCode();
		promoCode.code = promo.getString("code");
		promoCode.discountAmount = promo.getInt("discount_amount");
		try {
			// The URL string is checked here, so a malformed link fails parseJson as a
			// JSONException, like a missing key would. The promo code assigned above keeps its new
			// value.
			landingPage = new URL(data.getString("landing_page_url"));
		} catch (MalformedURLException e) {
			throw new JSONException("Invalid landing page URL " + data.getString("landing_page_url"));
		}
		amount = data.getDouble("amount");
		timesUsed = data.getInt("times_used");
	}

	/**
	 * Replaces the transactions; the referral counts as loaded from then on.
	 */
	public void parseTransactions(JSONArray data) throws JSONException {
		// The entries are built into a local array and assigned only after all of them parse. A
		// bad entry throws and leaves the earlier transactions and loaded untouched.
		Transaction[] parsed = new Transaction[data.length()];
		for (int i = 0; i < data.length(); i++) {
			parsed[i] = new Transaction(data.getJSONObject(i));
		}
		transactions = parsed;
		loaded = true;
	}

	public void markUpdated() {
		// Integer division truncates to whole seconds; for example, 1500 ms gives 1.
		updatedTime = System.currentTimeMillis() / 1000;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public Transaction[] getTransactions() {
		return transactions;
	}

	public PromoCode getPromoCode() {
		return promoCode;
	}

	public PromoCode promoCode() {
		return promoCode;
	}

	public PromoCode getLink() {
		return promoCode;
	}

	public int getCreditAmount() {
		// Reads the promo code's discount, not amount. It needs parseJson to have run first,
		// because promoCode is null until then.
		return promoCode.getDiscountAmount();
	}

	public URL getLandingPage() {
		return landingPage;
	}

	public URL landingPageURL() {
		return landingPage;
	}

	public double getAmount() {
		return amount;
	}

	public Integer getTimesUsed() {
		return timesUsed;
	}
}
