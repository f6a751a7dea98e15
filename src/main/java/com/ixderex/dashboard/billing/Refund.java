/*
 * Represents a refund as a BillEntry. parse reads the amount, status and update date, parses the
 * nested original order, and rebuilds the list of refunded items. The display methods show the
 * amount negated, so a refund of 40.0 prints as "- $40.00", and the date text comes from
 * updatedOn. amount and updatedOn start null, so parse must run first.
 */
package com.ixderex.dashboard.billing;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Refund extends BillEntry {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Double amount;
    private Date updatedOn;
    /**
     * Built once for each refund and filled by parse. Parsing the same Refund again appends to
     * this order's lists, unlike items below, which is cleared first.
     */
    private PurchaseOrder originalOrder = new PurchaseOrder();
    private ArrayList<PurchaseOrderItem> items = new ArrayList<>();

    @Override
    public Date getDate() {
        return this.updatedOn;
    }

    @Override
    public String getTitle() {
        return "Refund";
    }

    @Override
    public String getAmountText() {
        // The pattern has no zero before the point, so a refund of 0.25 prints as "- $.25".
        DecimalFormat formatter = new DecimalFormat(" $#,###.00");
        return formatter.format(getSignedAmount());
    }

    public Double getSignedAmount() {
        return amount * -1.0;
    }

    public String getFormattedDate() {
        return formatDate("MMM d, yyyy");
    }

    public String formatDate(String fmt) {
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
        return sdf.format(updatedOn);
    }

    public PurchaseOrderItem[] getItems() {
        return items.toArray(new PurchaseOrderItem[items.size()]);
    }

    public Refund parse(JSONObject jsonItem) throws JSONException {
        try {
            Integer invoiceId = jsonItem.getInt("id");
            amount = jsonItem.getDouble("amount");
            String status = jsonItem.getString("status");
            updatedOn = dateFormat.parse(jsonItem.getString("updated_on"));
            // A bad created_on in the original order raises JSONException, which the generic catch
            // below logs and throws on; in that case the items are never read.
            originalOrder.parse(jsonItem.getJSONObject("original_order"));
            JSONArray jsonArray = jsonItem.getJSONArray("items");
            // Clearing first means a repeated parse replaces the items instead of adding to them.
            this.items.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonRecord = jsonArray.getJSONObject(i);
                PurchaseOrderItem poi = new PurchaseOrderItem();
                poi.parse(jsonRecord);
                this.items.add(poi);
            }
        } catch (ParseException pe) {
            throw new JSONException("Invalid date format found. Should be yyyy-MM-dd");
        } catch (Exception exp) {
            Log.e("TingRefund", exp.getMessage());
            throw exp;
        }

        return this;
    }
}
