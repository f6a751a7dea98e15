/*
 * Payment transaction that PaymentTransaction.create builds for the BridgeCredit type; it keeps
 * the description title and also parses a collection date after the base fields.
 */
package com.ixderex.dashboard.payment.transaction;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class BridgeCreditTransaction extends PaymentTransaction {

    private static SimpleDateFormat dateFormat
        = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    
    public BridgeCreditTransaction(Context context) {
        super(context);
    }

    @Override
    public PaymentTransaction fromJson(JSONObject obj) throws JSONException {
        // Base fields are read first; a missing id, amount, tx_date or type throws before
        // collection_date is looked at.
        super.fromJson(obj);
        
        // A missing or malformed collection_date, e.g. "03/01/2015" against yyyy-MM-dd, is only
        // logged.
        try {
            BridgeCreditTransaction.dateFormat.parse(obj.getString("collection_date"));
        }
        catch (Exception e) {
            Log.e("TingPaymentTransaction", e.getMessage());
        }

        return this;
    }

}
