/*
 * Checks that a ship-to JSON object has every address key, since each getString throws on a
 * missing key. The exception is logged instead of thrown, and parse returns this, so the calling
 * order parse goes on.
 */
package com.ixderex.dashboard.billing;

import android.util.Log;

import org.json.JSONObject;

public class ShippingAddress {
    public ShippingAddress parse(JSONObject jsonAddr) {
        try {
            String name = jsonAddr.getString("name");
            String businessName = jsonAddr.getString("business_name");
            String address1 = jsonAddr.getString("address1");
            String address2 = jsonAddr.getString("address2");
            String city = jsonAddr.getString("city");
            String state = jsonAddr.getString("state");
            String postalCode = jsonAddr.getString("postal_code");
            String phone = jsonAddr.getString("phone");
        } catch (Exception exp) {
            Log.e("TingShippingAddress", exp.getMessage());
        }

        return this;
    }
}
