/*
 * Holds one billing-period charge read from a JSON record. parse fills every field, then uses the
 * optional reason object to set notInternetService and to trim the description. Every instance
 * shares one static yyyy-MM-dd parser, while the format methods build a new formatter on each call
 * from the caller's pattern. The getters return only what the last parse stored, so parse must run
 * before them.
 */
package com.ixderex.dashboard.billing;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingPeriodCharge implements Serializable {
    /**
     * SimpleDateFormat keeps its parse state inside the object, so parse calls from several
     * threads at once would all share this one static instance.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Starts at 0.00 so that getAmount has a value before parse runs. The other fields stay null
     * until parse sets them.
     */
    private Double amount = 0.00;
    private String className;
    private Date fromDate;
    private Integer quantity;
    private String description;
    private Date toDate;
    private Boolean notInternetService;

    public Double getAmount() {
        return amount;
    }

    public String getClassName() {
        return className;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Formats in Locale.US with the caller's pattern, and needs parse to have set fromDate first.
     */
    public String formatFromDate(String fmt) {
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
        return sdf.format(fromDate);
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String formatToDate(String fmt) {
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
        return sdf.format(toDate);
    }

    public Boolean getNotInternetService() {
        return notInternetService;
    }

    /**
     * A malformed date escapes as JSONException; any other failure, such as a missing key, is
     * logged and thrown on, so no half-read charge is used.
     */
    public void parse(JSONObject jsonRecord) throws JSONException {
        try {
            amount = jsonRecord.getDouble("amount");
            className = jsonRecord.getString("class_name");
            quantity = jsonRecord.getInt("quantity");
            description = jsonRecord.getString("description");
            toDate = dateFormat.parse(jsonRecord.getString("to_date"));
            fromDate = dateFormat.parse(jsonRecord.getString("from_date"));
            String reasonGroup = jsonRecord.optString("reason_group", "TingSubscription");

            // Only this exact description gets the suffix "al"; every other text is kept as it is.
            if (description.equals("Ting Internet Box Rent")) {
                description = description + "al";
            }

            JSONObject jsonReason = jsonRecord.optJSONObject("reason");
            // notInternetService is false only when reason.type starts with "InternetService" and
            // true when reason is absent; if reason has no "type", the error is logged and thrown
            // on.
            if (jsonReason != null && jsonReason.getString("type").matches("^InternetService.*")) {
                notInternetService = false;
                if (jsonReason.getString("type").equals("InternetServiceSubscription")) {
                    // Drop the leading segment of a slash-separated description
                    String[] splits = description.split("/");
                    // "Plan/Line" becomes "Line", and "Plan/Line/Extra" becomes "LineExtra",
                    // because the later segments are joined without slashes. A description with no
                    // slash is kept whole.
                    if (splits.length == 1) {
                        description = splits[0];
                    } else if (splits.length == 2) {
                        description = splits[1];
                    } else if (splits.length > 2) {
                        description = "";
                        for (int i = 1; i < splits.length; i++) {
                            description += splits[i];
                        }
                    }
                }
            } else {
                notInternetService = true;
            }

        } catch (ParseException pe) {
            // Replaces the ParseException so that callers only have to handle JSONException.
            throw new JSONException("Invalid date format found. Should be yyyy-MM-dd");
        } catch (Exception exp) {
            Log.e("TingBillingPeriodCharge", exp.getMessage());
            throw exp;
        }
    }
}
