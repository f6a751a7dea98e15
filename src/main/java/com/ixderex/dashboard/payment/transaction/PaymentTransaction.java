package com.ixderex.dashboard.payment.transaction;

import android.content.Context;
import android.util.Log;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.billing.BillEntry;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaymentTransaction class, extends on BillEntry
 */
@SuppressWarnings("serial")
public class PaymentTransaction extends BillEntry {

    private Double amount;
    private Date date;
    
    private static SimpleDateFormat dateFormat
        = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    
    protected PaymentTransaction() { }
    
    /**
     * @param json JSONObject used in creating payment transaction
     * @return PaymentTransaction
     * @throws JSONException
     */
    public static PaymentTransaction create(Context context, JSONObject json) throws JSONException {

        // "type" picks the subclass. Any unrecognised value yields a plain PaymentTransaction.
        String klass = json.getString("type");
        
        PaymentTransaction entry;
        
        if (klass.equals("SsFundTransactions::BridgeCredit")) {
            entry = new BridgeCreditTransaction(context);
        }
        else if (klass.equals("SsFundTransactions::BridgeCreditAdjustment")) {
            entry = new BridgeCreditAdjustmentTransaction(context);
        }
        else {
            entry = new PaymentTransaction(context);
        }
                
        // Called after construction so that a subclass override of fromJson also reads its extra
        // fields.
        entry.fromJson(json);

        return entry;
    }
    
    /**
     * @return Date
     */
    @Override
    public Date getDate() {
        return this.date;
    }
    
    @Override
    public String getTitle() {
        return this.getLabel();
    }
    
    @Override
    public String getAmountText() {
        // Formats the sign-inverted amount, leading space included: stored -1234.5 gives "
        // $1,234.50", and stored -0.5 gives " $.50".
        DecimalFormat df = new DecimalFormat(" $#,###.00");
        return df.format(this.getAmount());
    }    
    
    /**
     * @return Double
     */
    public Double getAmount() {
       
        // The stored amount is returned with its sign inverted
        return this.amount * -1.0;
    }
    
    /**
     * @return String
     */
    public String getLabel() {
        return this.description;
    }
    
    /**
     * Formats the date as MMM d, yyyy
     *
     * @return The formatted string
     */
    public String getFormattedDate() {
        return this.formatDate("MMM d, yyyy");
    }
    
    /**
     * Format the date using the supplied format.
     *
     * @return The formatted string
     */
    public String formatDate(String formatString) {
        return new SimpleDateFormat(formatString, Locale.US)
            .format(this.date);
    }

    /**
     * Reads the transaction properties from JSON
     *
     * @param obj JSONObject for the transaction
     * @return PaymentTransaction
     * @throws JSONException
     */
    public PaymentTransaction fromJson(JSONObject obj) throws JSONException {
        
        // Fields are read in order. A missing key is logged and thrown on, so no half-read
        // transaction is returned.
        try {
            int id = obj.getInt("id");
            this.amount = obj.getDouble("amount");
            this.date = PaymentTransaction.dateFormat.parse(obj.getString("tx_date"));
            String accountType = obj.getString("type");
            // Falls back to the localized payment string when description is absent.
            this.setDescription(obj.optString("description", this.context.getString(R.string.payment)));
        } catch (ParseException e) {
            throw new JSONException("Invalid date format found. Should be yyyy-MM-dd");
        }
        catch (Exception e) {
            Log.e("TingPaymentTransaction", e.getMessage());
            throw e;
        }
        
        return this;
    }

    public PaymentTransaction(Context context) {
        super(context);
    }

}
