/*
 * Keeps an ordered list of subscriptions with a seconds-since-epoch timestamp of the last refresh.
 * parseJson rebuilds the whole list from a JSON array, then sorts it by name and stamps it through
 * sortByName and touch. findById and replace look subscriptions up by id. The nested comparators
 * order subscriptions by plan usage, highest first.
 */
package com.ixderex.dashboard.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import com.ixderex.dashboard.model.usage.BillingAccount;

import org.json.JSONArray;

public class SubscriptionList implements Serializable {
	private ArrayList<Subscription> list;
	/**
	 * Seconds since the epoch, set by touch; 0 until the first sort or touch.
	 */
	private long lastUpdated = 0;

	public SubscriptionList() {
		this.list = new ArrayList<Subscription>();
	}

	public void add(Subscription s) {
		this.list.add(s);
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * Scans linearly and returns the first match, or null when no id matches.
	 */
	public Subscription findById(int subscriptionId) {
		Subscription subscription = null;
		Iterator<Subscription> subscriptionIterator = this.list.iterator();
		while (subscriptionIterator.hasNext()) {
			subscription = subscriptionIterator.next();
			if (subscription.getSubscriptionId() == subscriptionId) {
				return subscription;
			}
		}

		return null;
	}

	public Subscription[] toArray() {
		return this.list.toArray(new Subscription[this.list.size()]);
	}

	public Iterator<Subscription> iterator() {
		return this.list.iterator();
	}

	/**
	 * Parses into a fresh list and swaps it in only after every element succeeds; any failure logs
	 * the message and keeps the old list and timestamp. Each entry is parsed fully, not in skinny
	 * mode.
	 */
	public SubscriptionList parseJson(JSONArray data) {
		try {
			ArrayList<Subscription> newList = new ArrayList<Subscription>();
			for (int i = 0; i < data.length(); i++) {
				Subscription sub = new Subscription();
				sub.parseJson(data.getJSONObject(i), false);
				newList.add(sub);
			}

			this.list = newList;
			this.sortByName(true);
		} catch (Exception e) {
			Log.e("TingSubscriptionList", e.getMessage());
		}

		return this;
	}

	/**
	 * Sorts case-insensitively by nickname, or by MDN when the nickname is null, ascending or
	 * descending as asked. It also touches the timestamp.
	 */
	public void sortByName(boolean ascending) {
		Collections.sort(list, new Comparator<Subscription>() {
			public int compare(Subscription s1, Subscription s2) {
				// A subscription without a nickname is placed by its MDN, whose digits sort before
				// letters in the case-insensitive comparison.
				String nick1 = (s1.getNickname() != null ? s1.getNickname() : s1.getMdn());
				String nick2 = (s2.getNickname() != null ? s2.getNickname() : s2.getMdn());

				return ascending ? nick1.compareToIgnoreCase(nick2) : nick2.compareToIgnoreCase(nick1);
			}
		});

		this.touch();
	}

	public void touch() {
		this.lastUpdated = System.currentTimeMillis() / 1000;
	}

	/**
	 * Replaces only the first entry with the same id; when none matches, the list is unchanged and
	 * the timestamp is not touched.
	 */
	public void replace(Subscription updated) {
		for (int i = 0; i < this.list.size(); i++) {
			Subscription subscription = this.list.get(i);
			if (subscription.getSubscriptionId() == updated.getSubscriptionId()) {
				this.list.set(i, updated);
				break;
			}
		}
	}

	public String toString() {
		StringBuilder str = new StringBuilder();

		str.append("Num Items: ").append(this.list.size()).append("::");
		Iterator<Subscription> i = this.list.iterator();
		while (i.hasNext()) {
			Subscription s = i.next();
			str.append(s).append("::");
		}

		return str.toString();
	}

	/**
	 * Orders by megabytes used, highest first: for 500 and 200, 200 - 500 is negative, so the 500
	 * MB subscription comes first. Both subscriptions need a plan.
	 */
	public static class PrimaryOrderComparator implements Comparator<Subscription> {
		public int compare(Subscription s1, Subscription s2) {
			BillingAccount plan1 = s1.getPlan();
			BillingAccount plan2 = s2.getPlan();
			
			return plan2.getMegabytesUsed() - plan1.getMegabytesUsed();
		}
	}

	/**
	 * Same descending order, by messages used.
	 */
	public static class SecondaryOrderComparator implements Comparator<Subscription> {
		public int compare(Subscription s1, Subscription s2) {
			BillingAccount plan1 = s1.getPlan();
			BillingAccount plan2 = s2.getPlan();

			return plan2.getMessagesUsed() - plan1.getMessagesUsed();
		}
	}

	/**
	 * Same descending order, by minutes used.
	 */
	public static class TertiaryOrderComparator implements Comparator<Subscription> {
		public int compare(Subscription s1, Subscription s2) {
			BillingAccount plan1 = s1.getPlan();
			BillingAccount plan2 = s2.getPlan();

			return plan2.getMinutesUsed() - plan1.getMinutesUsed();
		}
	}
}
