/*
 * Caches one URL from JSON for 90 seconds: load stores it and stamps the time, isFresh checks that
 * time against the TTL, and expire backdates it.
 */
package com.ixderex.dashboard.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlCache {
	private static long CACHE_TTL_MS = 90000; // 1.5minutes in MS
	private String url;
	private long fetchedAt = 0;

	public void expire() {
		// Backdating by twice the TTL keeps fetchedAt non-zero but makes isFresh false; the URL
		// stays readable.
		this.fetchedAt = System.currentTimeMillis() - (CACHE_TTL_MS * 2);
	}

	public String getUrl() {
		return this.url;
	}

	public void load(JSONObject data) throws JSONException {
		this.url = data.getString("url");
		this.fetchedAt = System.currentTimeMillis();
	}

	public boolean isFresh() {
		// Empty cache or expired.
		if (this.fetchedAt == 0) {
			return false;
		}
		
		if ((System.currentTimeMillis() - this.fetchedAt) > CACHE_TTL_MS) {
			return false;
		}
		
		return true;
	}
}
