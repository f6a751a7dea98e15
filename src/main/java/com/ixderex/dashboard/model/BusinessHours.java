/*
 * Holds opening-hours schedules read from JSON and answers two questions for a given instant: what
 * the hours text is, and whether a schedule is open, always judged in US Eastern time. load fills
 * the schedules map by name through parseSchedule. getHoursText and isOpenAt both pick a day's
 * "HH:mm-HH:mm" range, with a dated entry taking precedence over the weekday entry. isOpenAt also
 * consults the previous day through previousDate and previousWeekday, so a range that runs past
 * midnight still counts the next morning. Times are compared as zero-padded strings, so ranges
 * must use two-digit hours and minutes.
 */
package com.ixderex.dashboard.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHours {
	public static final String[] DAY_CODES = { "mo", "tu", "we", "th", "fr", "sa", "su" };
	/**
	 * Maps a schedule name to a map with the keys "weekdays" (two-letter day code to range) and
	 * "days" ("MMM dd" date to range). Values are "HH:mm-HH:mm", "00:00-24:00" for all day, or
	 * "Off".
	 */
	private HashMap<String, HashMap> schedules;
	/**
	 * Seconds since the epoch, set by touch; stays 0 until touch is called.
	 */
	private long lastUpdated = 0;

	public BusinessHours() {
		super();

		this.schedules = new HashMap<String, HashMap>();
	}

	/**
	 * Null and empty strings count as closed as well as the literal "Off", so a day with no entry
	 * is treated as closed.
	 */
	private boolean isOff(String times) {
		if (times == null || times.isEmpty()) {
			return true;
		}
		
		return times.equals("Off");
	}

	// "08:00" -> 8AM; "17:30" -> 5:30PM
	private String formatTime(String time) {
		StringBuilder nice = new StringBuilder();
		String[] timeComps = time.split(":");
		String hours = timeComps[0];
		String minutes = timeComps[1];
		
		int hoursVal = Integer.parseInt(hours);
		// Hours 0 and 24 both become 12AM through the modulo, so "00:00" and "24:00" give "12AM";
		// 12 alone is noon, and 13 to 23 have 12 subtracted.
		if (hoursVal < 12 || hoursVal == 24) {
			nice.append(hoursVal % 12 == 0 ? 12 : hoursVal).append("AM");
		} else if (hoursVal == 12) {
			nice.append(hoursVal).append("PM");
		} else {
			nice.append(hoursVal - 12).append("PM");
		}

		if (!minutes.equals("00")) {
			// Inserts the minutes just before the two-letter suffix: "5PM" with "30" becomes
			// "5:30PM".
			nice.insert(nice.length() - 2, ":" + minutes);
		}
		
		return nice.toString();
	}

	private boolean isAllDay(String times) {
		if (times == null) {
			return false;
		}
		
		return times.equals("00:00-24:00");
	}

	/**
	 * Returns 0 when time lies in the range, 1 when it is at or past the end, and -1 otherwise,
	 * comparing zero-padded strings lexicographically. For the wrapping range "22:00-02:00",
	 * "23:00" fails the plain test but passes the wrap test and gives 0; "01:00" gives -1 and
	 * "03:00" gives 1.
	 */
	private int compareToRange(String time, String bizHours) {
		String[] hours = bizHours.split("-");
		if ((time.compareTo(hours[0]) >= 0) && (time.compareTo(hours[1]) < 0)) {
			return 0;
		}

		if (hours[0].compareTo(hours[1]) > 0) {
			if (time.compareTo(hours[0]) >= 0) {
				return 0;
			}
		}
		// 1 if the time is past the end of the range, otherwise -1.
		if (time.compareTo(hours[1]) >= 0) {
			return 1;
		}

		return -1;
	}

	/**
	 * Both keys are always put, as empty maps when the JSON lacks them, so a loaded schedule never
	 * has null day maps.
	 */
	private HashMap<String, HashMap> parseSchedule(JSONObject scheduleJson) throws JSONException {
		HashMap<String, HashMap> schedule = new HashMap<String, HashMap>();

		HashMap<String, String> weekdays = new HashMap<String, String>();
		HashMap<String, String> days = new HashMap<String, String>();

		if (scheduleJson.has("weekdays")) {
			JSONObject jsonWeekdays = scheduleJson.getJSONObject("weekdays");
			Iterator<?> keys = jsonWeekdays.keys();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				weekdays.put(key, jsonWeekdays.getString(key));
			}
		}

		if (scheduleJson.has("days")) {
			JSONObject jsonDates = scheduleJson.getJSONObject("days");
			Iterator<?> keys = jsonDates.keys();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				days.put(key, jsonDates.getString(key));
			}
		}

		schedule.put("weekdays", weekdays);
		schedule.put("days", days);

		return schedule;
	}

	public long getLastUpdated() {
		return this.lastUpdated;
	}

	/**
	 * Steps a "MMM dd" key such as "Mar 05" back one day to "Mar 04"; input of any length other
	 * than 6, or text that will not parse, gives null. With no year in the pattern the parsed year
	 * is 1970, so "Mar 01" becomes "Feb 28" and "Jan 01" wraps to "Dec 31".
	 */
	public String previousDate(String dateStr) {
		DateFormat df = new SimpleDateFormat("MMM dd", Locale.US);
		Date date;
		Calendar date_cal;
		
		if (dateStr == null || dateStr.length() != 6) {
			return null;
		}
		
		try {
			date = new SimpleDateFormat("MMM dd", Locale.US).parse(dateStr);
			
			if (date == null) {
				return null;
			}
		} catch (ParseException e) {
			return null;
		}
		
		date_cal = Calendar.getInstance();
		date_cal.setTime(date);
		date_cal.add(Calendar.DAY_OF_YEAR, -1);

		return df.format(date_cal.getTime());
	}
	
	/**
	 * Returns the code before dayKey in DAY_CODES, wrapping Monday back to Sunday; a code not in
	 * the table gives null.
	 */
	public String previousWeekday(String dayKey) {
		int idx = -1;
		
		if (dayKey == null || dayKey.length() != 2) {
			return null;
		}
		
		// Get index of day in DAY_CODES.
		for (int i = 0; i < DAY_CODES.length; i++) {
			if (DAY_CODES[i].equals(dayKey)) {
				idx = i;
				break;
			}
		}
		
		if (idx == 0) {
			// "mo" -> "su"
			return DAY_CODES[DAY_CODES.length - 1];
		} else if (idx > 0) {
			return DAY_CODES[idx - 1];
		} else {
			return null;
		}
	}
	
	public String getHoursText(String scheduleName) {
		Date now = new Date();
		return this.getHoursText(scheduleName, now);
	}

	/**
	 * Returns "" when the schedule is unknown, has no entry for the day, or the day is off, and
	 * "24 hours" for "00:00-24:00". Otherwise both ends go through formatTime, so "08:00-17:30"
	 * gives "8AM - 5:30PM".
	 */
	public String getHoursText(String scheduleName, Date when) {
		// "##" separates fields so they can be split: "Tue##Mar 05" gives weekday "tu" and date
		// "Mar 05". The time zone is fixed to US Eastern time, daylight time included, whatever
		// the device zone is.
		DateFormat df = new SimpleDateFormat("E##MMM dd", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		
		String nowStr = df.format(when);
		String[] componentStrs = nowStr.split("##");

		// "Thu" becomes "th", matching the codes in DAY_CODES.
		String weekday = componentStrs[0].toLowerCase().substring(0, 2);
		String dateStr = componentStrs[1];
		HashMap<String, HashMap> schedule;
		HashMap<String, String> weekdays;
		HashMap<String, String> days;
		String hours = "";

		if (this.schedules == null || !this.schedules.containsKey(scheduleName)) {
			return "";
		}
		
		schedule = this.schedules.get(scheduleName);
		if (schedule == null) {
			return "";
		}
		
		weekdays = schedule.get("weekdays");
		days = schedule.get("days");
		
		// An entry keyed by today's "MMM dd" overrides the weekday rule for that one date.
		if (days != null && days.containsKey(dateStr)) {
			hours = days.get(dateStr);
		} else if (weekdays != null && weekdays.containsKey(weekday)) {
			hours = weekdays.get(weekday);
		}
		
		if (hours.isEmpty()) {
			return "";
		}
		
		if (this.isOff(hours)) {
			return "";
		}
		
		if (this.isAllDay(hours)) {
			return "24 hours";
		}

		// XX:XX-YY:YY -> HAM-HPM
		String[] hoursComps = hours.split("-");
		String startFmt = this.formatTime(hoursComps[0]);
		String endFmt = this.formatTime(hoursComps[1]);
		
		return String.format("%s - %s", startFmt, endFmt);
	}

	public boolean isOpenNow(String name) {
		Date now = new Date();
		return this.isOpenAt(name, now);
	}

	/**
	 * Formats the instant in Eastern time into weekday, date and "HH:mm", then tests today's
	 * range. When the time falls before that range or today is off, it tests whether yesterday's
	 * range wraps past midnight and still covers the time. Example: Monday "01:00" with Sunday
	 * "22:00-02:00" counts as open.
	 */
	public boolean isOpenAt(String scheduleName, Date atTime) {
		DateFormat df = new SimpleDateFormat("E##MMM dd##HH:mm", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		
		String nowStr = df.format(atTime);
		String[] componentStrs = nowStr.split("##");

		String weekday = componentStrs[0].toLowerCase().substring(0, 2);
		String dateStr = componentStrs[1];
		String timeStr = componentStrs[2];
		HashMap<String, HashMap> schedule;
		HashMap<String, String> weekdays;
		HashMap<String, String> days;
		String hours = "";
		int result = -1;

		if (!this.schedules.containsKey(scheduleName)) {
			return false;
		}
		
		schedule = this.schedules.get(scheduleName);
		if (schedule == null) {
			return false;
		}
		
		weekdays = schedule.get("weekdays");
		days = schedule.get("days");
		if (days != null && days.containsKey(dateStr)) {
			hours = days.get(dateStr);
		} else if (weekdays != null && weekdays.containsKey(weekday)) {
			hours = weekdays.get(weekday);
		}

		if (this.isAllDay(hours)) {
			return true;
		}
		
		// Check the hours of the current day.
		if (!this.isOff(hours)) {
			result = this.compareToRange(timeStr, hours);
			if (result == 0) {
				return true;
			}
		}

		// Before today's range: the previous day's hours may run past midnight.
		if (result < 0) {
			String prevDate = this.previousDate(dateStr);
			String prevDay = this.previousWeekday(weekday);
			String prevHours = "";
			
			if (days.containsKey(prevDate)) {
				prevHours = days.get(prevDate);
			} else if (weekdays.containsKey(prevDay)) {
				prevHours = weekdays.get(prevDay);
			}

			if (prevHours.isEmpty()) {
				return false;
			}

			if (this.isOff(prevHours)) {
				return false;
			}
			
			// An all-day previous day is not carried over, since "00:00-24:00" ends at midnight.
			if (this.isAllDay(prevHours)) {
				return false;
			}
			
			String[] hoursComps = prevHours.split("-");
			// Only a wrapping range, whose start is later than its end, reaches into today, and
			// then only before its end time.
			if (hoursComps[0].compareTo(hoursComps[1]) > 0) {
				if (timeStr.compareTo(hoursComps[1]) < 0) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Clears every schedule first, so a schedule missing from the new JSON disappears; only the
	 * "mobile_support" and "mobile_sales" keys are read.
	 */
	public void load(JSONObject opsJson) throws JSONException {
		this.schedules.clear();
		
		if (opsJson.has("mobile_support")) {
			JSONObject schedule = opsJson.getJSONObject("mobile_support");
			this.schedules.put("mobile_support", this.parseSchedule(schedule));
		}
		
		if (opsJson.has("mobile_sales")) {
			JSONObject schedule = opsJson.getJSONObject("mobile_sales");
			this.schedules.put("mobile_sales", this.parseSchedule(schedule));
		}
	}

	public void touch() {
		this.lastUpdated = System.currentTimeMillis() / 1000;
	}
}
