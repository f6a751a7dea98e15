/*
 * Reads one order line from JSON and keeps only its price in cents and its name; every key is
 * optional. getPrice converts cents to dollars, so 1999 becomes 19.99.
 */
package com.ixderex.dashboard.billing;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOrderItem {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Integer priceCents;
    private String name;

    public Double getPrice() {
        return priceCents / 100.00;
    }

    public String getName() {
        return name;
    }

    public PurchaseOrderItem parse(JSONObject jsonRecord) throws JSONException {
        try {
            Integer id = jsonRecord.optInt("id");
            // optInt gives 0 when price_cents is missing or not a number, and optString gives ""
            // for a missing name, so neither case fails.
            priceCents = jsonRecord.optInt("price_cents");
            // A non-null estimated_arrival_date is parsed only to check its format, and a bad one
            // becomes a JSONException. Other errors are logged but not thrown, so the caller still
            // gets this item.
            if (!jsonRecord.isNull("estimated_arrival_date")) {
                dateFormat.parse(jsonRecord.getString("estimated_arrival_date"));
            }
            name = jsonRecord.optString("name");
            String itemType = jsonRecord.optString("item_type");
            Integer itemId = jsonRecord.optInt("item_id");
        } catch (ParseException pe) {
            throw new JSONException("Invalid date format found. Should be yyyy-MM-dd");
        } catch (Exception exp) {
            Log.e("TingPurchaseOrderItem", exp.getMessage());
        }

        return this;
    }
}
