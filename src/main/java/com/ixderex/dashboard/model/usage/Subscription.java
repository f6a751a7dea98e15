/*
 * Base for one usage record parsed from JSON: fromJson picks a concrete subclass from the
 * feature_type field, and the shared constructor reads the date, mdn, nickname, subscription id
 * and extra charges. toJson writes those fields back under the same keys, with the date again as
 * yyyy-MM-dd, so a record can round-trip. Subclasses supply the summary, time and feature type.
 */
package com.ixderex.dashboard.model.usage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.ixderex.dashboard.error.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class Subscription {

    private String mdn;

    private int subscriptionId;

    private double extraCharges;

    private String nickname;

    private Date date;

    /**
     * The fixed US locale keeps parsing and formatting the same whatever the device locale is; the
     * instance is shared by parsing and toJson.
     */
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.US);

    Subscription(JSONObject sub) throws JSONException {
        try {
            // A parse failure is rethrown as JSONException so callers deal with one exception
            // type; a missing date key already fails in getString.
            date = dateFormat.parse(sub.getString("date"));
        } catch (ParseException e) {
            throw new JSONException("Invalid date format yyyy-mm-dd"
                 + sub.getString("date"));
        }

        mdn = sub.getString("mdn");

        // A missing key or a JSON null both leave nickname null.
        if (!sub.isNull("nickname"))
            nickname = sub.getString("nickname");

        subscriptionId = sub.getInt("ting_subscription_id");

        extraCharges = sub.getDouble("extra_charges");
    }

    public static Subscription fromJson(JSONObject sub) throws ServiceException, JSONException {
        // Matching is exact and case-sensitive, so "Minutes", any other value, or a missing field
        // all end in ServiceException.
        if (!sub.isNull("feature_type")) {
            if (sub.getString("feature_type").equals("minutes"))
                return new CallUsage(sub);
            else if (sub.getString("feature_type").equals("messages"))
                return new MessagesUsage(sub);
            else if (sub.getString("feature_type").equals("megabytes"))
                return new MegabytesUsage(sub);
        }

        throw new ServiceException("Unknown feature type");
    }

    public String getDisplayDate() {
        // Gives the abbreviated English month, the day without padding and the four-digit year.
        return formatDate("MMM d, yyyy");
    }

    public String formatDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public double getExtraCharges() {
        return extraCharges;
    }

    public Date getDate() {
        return date;
    }

    String getOptionalString(JSONObject sub, String tag) throws JSONException {
        // A missing key, a JSON null and an empty string all map to null.
        if (sub.isNull(tag) || sub.getString(tag).isEmpty()) return null;
        else return sub.getString(tag);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("date", dateFormat.format(date));
        json.put("mdn", mdn);
        // Putting a null value removes the key, so a record without a nickname writes none, and
        // the constructor reads it back as null.
        json.put("nickname", nickname);
        json.put("ting_subscription_id", subscriptionId);
        json.put("extra_charges", extraCharges);
        return json;
    }

    public abstract String getSummary() throws JSONException;

    public abstract String getTime();

    public abstract FeatureTiers.FeatureType getFeature();
}
