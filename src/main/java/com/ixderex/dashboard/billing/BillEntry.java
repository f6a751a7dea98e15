package com.ixderex.dashboard.billing;

import android.content.Context;

import com.ixderex.dashboard.R;

import java.util.Date;

/***
 * Class {@link BillEntry} represents an entry in the bill history.
 */
public abstract class BillEntry {
    /***
     * The {@link Context} to use for the entry.
     */
    protected Context context;
    /**
     * The description for the entry
     */
    protected String description;

    /***
     * Base constructor for the {@link BillEntry} class.
     */
    protected BillEntry () {

    }

    /**
     * Set the description for the entry. Some payments get displayed with an explicit name.
     * If the name of the payment is not one of those explicit names, use the given name.
     *
     * @param name
     *  The name to use
     */
    public void setDescription(String name) {
        // The raw name is the default; only the known names below are replaced with localised
        // labels. For a matched name, context must be set, and name must never be null.
        this.description = name;

        // The case-insensitive pattern also catches variants, for example "PAYMENT by Credit
        // Card".
        if(name.equals("Credit Card Payment") || name.matches("(?i)payment(.*?)credit\\s*card.*")) {
            this.description = this.context.getString(R.string.payment);
        } else if(name.equals("Credit Card Refund")) {
            this.description = this.context.getString(R.string.payment_refund);
        } else if(name.equals("Promotional Credit") || name.equals("Customer Service Credit")) {
            this.description = this.context.getString(R.string.payment_credit);
        } else if(name.equals("Account Adjustment")) {
            this.description = this.context.getString(R.string.payment_adjustment);
        } else if(name.equals("Gift Card")) {
            this.description = this.context.getString(R.string.payment_gift_card_credit);
        }
    }

    /***
     * Constructor for the {@link BillEntry} class.
     *
     * @param context
     *   The {@link Context} to use.
     */
    protected BillEntry (Context context) {
        // Subclasses that call the no-argument constructor leave this context null.
        this.context = context;
    }

    /***
     * Get the date of the bill history entry.
     *
     * @return the date
     */
    public abstract Date getDate();

    /***
     * Get the title of the bill history entry.
     *
     * @return the title
     */
    public abstract String getTitle();

    /***
     * Get the text for the amount.
     *
     * @return the amount text
     */
    public abstract String getAmountText();
}
