/*
 * Reads amount, sku and klass from a shipping transaction object. A missing or mistyped key is
 * logged rather than thrown, so the enclosing order parse continues.
 */
package com.ixderex.dashboard.billing;

import android.util.Log;

import org.json.JSONObject;

public class ShippingTransaction {
    public ShippingTransaction parse(JSONObject jsonItem) {
        try {
            Double amount = jsonItem.getDouble("amount");
            String sku = jsonItem.getString("sku");
            String klass = jsonItem.getString("klass");
        } catch (Exception exp) {
            Log.e("TingShippingTransaction", exp.getMessage());
        }

        return this;
    }
}
