/*
 * Represents one invoice transaction as a BillEntry. parse fills the amount, the date, the type
 * and the inherited description from JSON, and the display methods derive a sign, a label and
 * formatted text from these. getAmountText depends on getSignedAmount, and getTitle depends on
 * getDisplayName, which reads localized strings through the inherited context. Outside this class,
 * objects are made through the Context constructor, and parse must run before any getter.
 */
package com.ixderex.dashboard.billing;

import android.content.Context;
import android.util.Log;

import com.ixderex.dashboard.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceTransaction extends BillEntry {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Double amount;
    private Date txDate;
    private String type;

    private InvoiceTransaction() {
    }

    @Override
    public Date getDate() {
        return this.txDate;
    }

    @Override
    public String getTitle() {
        return getDisplayName();
    }

    @Override
    public String getAmountText() {
        // The pattern has no zero before the point, so 0.5 prints as " $.50". A negative value
        // puts the minus before the prefix, so -12.0 prints as "- $12.00".
        DecimalFormat formatter = new DecimalFormat(" $#,###.00");
        return formatter.format(getSignedAmount());
    }

    /**
     * The amount keeps its stored sign for a chargeback recovery, a payment chargeback, the named
     * refund description, or any type that starts with SsFundTransactions::CcCredit. Every other
     * transaction is negated, so 25.0 becomes -25.0.
     */
    public Double getSignedAmount() {
        if (type.equals("SsFundTransactions::ChargebackRecovery") || description.equals("Payment Chargeback") || description.equals("Amazon Refund") || type.matches("SsFundTransactions::CcCredit.*")) {
            return amount;
        } else {
            return amount * -1.0;
        }
    }

    public String getDisplayName() {
        String desc;

        // The regex ignores case and must match the whole description. So "Payment by credit card"
        // maps to the payment label, while "Card payment" falls through to the raw text.
        if (description.equals("Credit Card Payment") || description.matches("(?i)payment(.*?)credit\\s*card.*")) {
            desc = context.getString(R.string.payment);
        } else if (description.equals("Credit Card Refund")) {
            desc = context.getString(R.string.payment_refund);
        } else if (description.equals("Promotional Credit") || description.equals("Customer Service Credit")) {
            desc = context.getString(R.string.payment_credit);
        } else if (description.equals("Account Adjustment")) {
            desc = context.getString(R.string.payment_adjustment);
        } else if (description.equals("Gift Card")) {
            desc = context.getString(R.string.payment_gift_card_credit);
        } else {
            desc = description;
        }

        return desc;
    }

    public String getFormattedDate() {
        return formatDate("MMM d, yyyy");
    }

    public String formatDate(String fmt) {
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
        return sdf.format(txDate);
    }

    /**
     * A malformed tx_date escapes as JSONException. Every key read here is required: a missing one
     * is logged and thrown on, so no half-filled transaction is returned.
     */
    public InvoiceTransaction parse(JSONObject jsonItem) throws JSONException {
        try {
            // id and the credit and debit amounts go into locals. getDouble still throws when
            // either amount key is missing, so both keys are required.
            Integer invoiceTransactionId = jsonItem.optInt("id");
            amount = jsonItem.getDouble("amount");
            Double creditAmount = jsonItem.getDouble("credit_amount");
            Double debitAmount = jsonItem.getDouble("debit_amount");
            txDate = dateFormat.parse(jsonItem.getString("tx_date"));
            type = jsonItem.getString("type");
            description = jsonItem.getString("description");
        } catch (ParseException pe) {
            throw new JSONException("Invalid date format found. Should be yyyy-MM-dd");
        } catch (Exception exp) {
            Log.e("TingInvoiceTransaction", "Caught exception: " + exp.getMessage());
            throw exp;
        }
        return this;
    }

    public InvoiceTransaction(Context context) {
        super(context);
    }
}
