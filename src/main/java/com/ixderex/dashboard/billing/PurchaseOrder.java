/*
 * Models a purchase, a replacement or another kind of order as a BillEntry read from JSON. parse
 * normalizes the raw status, then hands ship_to, shipping_transaction, each item and each tax
 * transaction to their own parsers, and collects the items and tax records into lists.
 * getAmountText uses type and status to show "Pending" until an order settles; otherwise it shows
 * the net total, which is zero for a completed replacement. type and status start null, so parse
 * must run before any getter.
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

public class PurchaseOrder extends BillEntry {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private String type;
    private Double amount;
    private Double totalAmount;
    private Double tax;
    private String status;
    private Double shipping;
    private Date createdOn;
    private ShippingAddress shippingAddress = new ShippingAddress();
    private ArrayList<PurchaseOrderItem> items = new ArrayList<PurchaseOrderItem>();
    private ShippingTransaction shippingTransaction = new ShippingTransaction();
    private ArrayList<TaxRecord> taxRecords = new ArrayList<TaxRecord>();

    private Boolean isReplacementAuthorized() {
        return (type.equals("replacement") && status.equals("authorized"));
    }

    private Boolean isReplacementCompleted() {
        return (type.equals("replacement") && status.equals("completed"));
    }

    /**
     * affirm_purchase is not in this set, so the purchase rule in getAmountText never makes it
     * Pending; only the closing and taxing statuses do.
     */
    private Boolean isPurchase() {
        return (type.equals("purchase") || type.equals("amazon_purchase"));
    }

    @Override
    public Date getDate() {
        return this.createdOn;
    }


    @Override
    public String getTitle() {
        // matches needs the whole string, so both "gift_card_purchase" and
        // "gift_card_digital_purchase" give "Gift card purchase". The "return label" pattern has
        // no wildcards and matches only that exact text. Any type not caught by a branch, such as
        // "exchange", gets "Missing parts fee".
        if (type.equals("purchase") || type.equals("amazon_purchase") || type.equals("affirm_purchase")) {
            return "Purchase";
        } else if (type.equals("replacement")) {
            return "Replacement";

        } else if (type.matches("gift_card_.*purchase")) {
            return "Gift card purchase";
        } else if (type.matches("return label")) {
            return "Return label";

        } else {
            return "Missing parts fee";
        }
    }

    @Override
    public String getAmountText() {
        // Shows Pending when status is closing or taxing, when the order is an authorized
        // replacement, or when isPurchase holds and the status is not paid, processed or
        // completed. A purchase that is "processing" shows Pending, while one that is "paid" with
        // a total of 1234.5 shows " $1,234.50".
        if (status.equals("closing") || status.equals("taxing") || isReplacementAuthorized() || (isPurchase() && !(status.equals("paid") || status.equals("processed") || status.equals("completed")))) {
            return "Pending";
        } else {
            // #,##0.00 keeps a zero before the point, so a completed replacement shows " $0.00".
            DecimalFormat formatter = new DecimalFormat(" $#,##0.00");
            return formatter.format(getNetTotal());
        }
    }

    public Double getAmount() {
        return this.amount;
    }

    /**
     * toArray returns a new array on each call, so changing the array does not change the stored
     * list.
     */
    public PurchaseOrderItem[] getItems() {
        return items.toArray(new PurchaseOrderItem[0]);
    }

    public Double getNetTotal() {
        // Check if the replacement order no longer requires payment
        if (isReplacementCompleted()) {
            return 0.00;
        } else {
            return totalAmount;
        }
    }

    public Double getShipping() {
        return this.shipping;
    }

    public Double getTax() {
        return this.tax;
    }

    /**
     * A malformed created_on escapes as JSONException. Other failures, such as a missing key, are
     * logged and thrown on, so no half-read order is used. The lists are never cleared, so a
     * second call appends items and tax records again.
     */
    void parse(JSONObject jsonItem) throws JSONException {
        try {
            Integer orderId = jsonItem.getInt("id");
            // getString throws when the key is absent, so "purchase" is used only when type is
            // present but empty.
            type = jsonItem.getString("type") == null || jsonItem.getString("type").isEmpty() ? "purchase" : jsonItem.getString("type");
            amount = jsonItem.getDouble("amount");
            tax = jsonItem.getDouble("tax");
            shipping = jsonItem.getDouble("shipping");
            totalAmount = jsonItem.getDouble("total_amount");
            String shippingMethod = jsonItem.getString("how_to_ship");
            Boolean signatureRequested = jsonItem.getBoolean("signature_requested");
            Boolean businessShipping = jsonItem.getBoolean("business_shipping");
            String rawStatus = jsonItem.getString("status");
            createdOn = dateFormat.parse(jsonItem.getString("created_on"));
            // Status is normalized before it is stored. For replacements, capture_failed becomes
            // "capture failed". For other types, pending_review becomes "processing". For every
            // type, reversed becomes "paid". Other values pass through unchanged, and
            // getAmountText compares against these normalized strings.
            if (type.equals("replacement")) {
                if (rawStatus.equals("capture_failed")) {
                    status = "capture failed";
                } else if (rawStatus.equals("reversed")) {
                    status = "paid";
                } else {
                    status = rawStatus;
                }
            } else {

                if (rawStatus.equals("pending_review")) {
                    status = "processing";
                } else if (rawStatus.equals("reversed")) {
                    status = "paid";
                } else {
                    status = rawStatus;
                }
            }

            // getJSONObject still requires both keys. Errors inside ShippingAddress and
            // ShippingTransaction are logged there and not thrown, so the order goes on parsing.
            shippingAddress.parse(jsonItem.getJSONObject("ship_to"));
            shippingTransaction.parse(jsonItem.getJSONObject("shipping_transaction"));
            JSONArray jsonArray = jsonItem.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonRecord = jsonArray.getJSONObject(i);
                PurchaseOrderItem poi = new PurchaseOrderItem();
                // Apart from a bad date, PurchaseOrderItem.parse logs its own errors without
                // throwing, so an item with odd fields is still added.
                poi.parse(jsonRecord);
                items.add(poi);
            }

            JSONArray jsonTaxArray = jsonItem.getJSONArray("tax_transactions");
            for (int i = 0; i < jsonTaxArray.length(); i++) {
                JSONObject jsonRecord = jsonTaxArray.getJSONObject(i);
                TaxRecord tr = new TaxRecord();
                // TaxRecord.parse logs its errors without throwing, so a record missing its amount
                // keeps 0.00 and is still added.
                tr.parse(jsonRecord);
                taxRecords.add(tr);
            }
        } catch (ParseException pe) {
            throw new JSONException("Invalid date format found. Should be yyyy-MM-dd");
        } catch (Exception exp) {
            Log.e("TingPurchaseOrder", exp.getMessage());
            throw exp;
        }
    }
}
