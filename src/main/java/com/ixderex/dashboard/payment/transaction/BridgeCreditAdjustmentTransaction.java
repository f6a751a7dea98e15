/*
 * Payment transaction that PaymentTransaction.create builds for the BridgeCreditAdjustment type;
 * it reads the base fields, then tries to parse an extra requested date.
 */
package com.ixderex.dashboard.payment.transaction;

import android.content.Context;
import android.util.Log;

import com.ixderex.dashboard.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class BridgeCreditAdjustmentTransaction extends PaymentTransaction {

    private static SimpleDateFormat dateFormat
        = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public BridgeCreditAdjustmentTransaction(Context context) {
        super(context);
    }

    /**
     * Overrides the description-based title with a fixed extension-complete string.
     */
    @Override
    public String getTitle() {
        return this.context.getString(R.string.billingHistoryExtensionComplete);
    }

    @Override
    public PaymentTransaction fromJson(JSONObject obj) throws JSONException {
        super.fromJson(obj);

        // Any failure here, including a missing bridge_requested_date key, is logged and
        // swallowed, so the transaction is still returned.
        try {
            BridgeCreditAdjustmentTransaction.dateFormat.parse(obj.getString("bridge_requested_date"));
        }
        catch (Exception e) {
            Log.e("TingPaymentTransaction", e.getMessage());
        }

        return this;
    }

    

}
