/*
 * Keeps one tax line's amount from JSON. class_name and description are only read, so if either is
 * missing that is logged and nothing else happens.
 */
package com.ixderex.dashboard.billing;

import android.util.Log;

import org.json.JSONObject;

public class TaxRecord {
    /**
     * The amount stays 0.00 when parse fails before or at the amount key, so a broken record adds
     * nothing to a sum.
     */
    private Double amount = 0.00;

    public Double getAmount() {
        return amount;
    }

    public TaxRecord parse(JSONObject jsonItem) {
        try {
            amount = jsonItem.getDouble("amount");
            jsonItem.getString("class_name");
            jsonItem.getString("description");
        } catch (Exception exp) {
            Log.e("TingTaxRecord", exp.getMessage());
        }

        return this;
    }
}
