package com.ixderex.dashboard.billing;

import android.content.Context;
import android.util.Log;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers.FeatureType;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Class {@link BillingPeriod} represents a billing period in the bill history.
 */
public class BillingPeriod extends BillEntry {
    /** The required (constant) {@link SimpleDateFormat} object */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The 'to' date of the billing period
     */
    private Date toDate;
    /**
     * The 'from' date of the billing period
     */
    private Date fromDate;
    /** The state text of the bill history entry */
    private String state;
    /** The billable minutes being charged for */
    private Integer billableMinutes = 0;
    /** The billable messages being charged for */
    private Integer billableMessages = 0;
    /** The billable megabytes being charged for */
    private Integer billableMegabytes = 0;
    /** The cost of billable minutes */
    private Double minutesCharges = 0.0;
    /** The cost of billable messages */
    private Double messagesCharges = 0.0;
    /** The cost of billable megabytes of data */
    private Double megabytesCharges = 0.0;
    /** The cost of minutes while roaming */
    private Double roamingCallCharge = 0.0;
    /** The cost of messages while roaming */
    private Double roamingTextCharge = 0.0;
    /** The cost of data while roaming */
    private Double roamingDataCharge = 0.0;
    /** The cost of international calls */
    private Double internationalCallCharge = 0.0;
    /** The cost of DA calls */
    private Double daCallCharge = 0.0;
    /**
     * The number of phone lines
     */
    private Integer phoneLineCount = 0;
    /**
     * The number of hotspots
     */
    private Integer hotspotLineCount = 0;
    /**
     * The cumulative total cost of the other charges
     */
    private Double otherChargesTotal = 0.0;
    /**
     * The cumulative total cost of the hotspot lines
     */
    private Double hotspotLineFeeTotal = 0.0;
    /**
     * The cumulative total cost of the phone lines
     */
    private Double phoneLineFeeTotal = 0.0;
    /** The mobile plan class name */
    private String planClassName = "MmmPlan";
    /** The mobile plan display name */
    private String planDisplayName = "";
    /** The list of taxes */
    private ArrayList<TaxRecord> taxes = new ArrayList<TaxRecord>();
    /** The list of charges */
    private ArrayList<BillingPeriodCharge> charges = new ArrayList<BillingPeriodCharge>();
    /** The list of charges organized by period */
    private HashMap<String, ArrayList<BillingPeriodCharge> > chargesByPeriod =
            new HashMap<String, ArrayList<BillingPeriodCharge> >();
    /** The list of other charges */
    private ArrayList<BillingPeriodCharge> otherCharges;
    /** The list of phone line charges */
    private ArrayList<BillingPeriodCharge> phoneLineCharges = new ArrayList<BillingPeriodCharge>();
    /** The list of data top-up charges */
    private ArrayList<BillingPeriodCharge> dataTopUps = new ArrayList<BillingPeriodCharge>();
    /** The {@link Context} used by this billing period (separate from the inherited one) */
    private Context context;

    /**
     * Constructor for the {@link BillingPeriod} object.
     *
     * @param context
     *   The {@link Context} to use.
     */
    public BillingPeriod(Context context) {
        // Only this class's own context is set. The inherited BillEntry context stays null because
        // the no-argument super constructor runs.
        this.context = context;
    }

    /**
     * Reset all of the quantity and cost totals.
     */
    private void resetTotals() {
        // Line counts, line fees, usage charges and the roaming, international and DA charges are
        // reset, as each is summed anew from the charges.
        this.phoneLineCount = this.hotspotLineCount = 0;
        this.phoneLineFeeTotal = this.hotspotLineFeeTotal = 0.0;
        this.minutesCharges = this.messagesCharges = this.megabytesCharges = 0.0;
        this.roamingCallCharge = this.roamingTextCharge = this.roamingDataCharge = 0.0;
        this.internationalCallCharge = this.daCallCharge = 0.0;
    }

    /**
     * Categorize the charges into phone line fees, hotspot fees, usage charges and other charges.
     */
    private void categorizeCharges() {
        // Once an Overused charge for a feature has been seen, later plain charges for that
        // feature no longer call featureLabel, so the order of charges matters.
        boolean minutesOver = false;
        boolean messagesOver = false;
        boolean megabytesOver = false;

        // otherCharges stays null until this runs, so getOtherChargesTotal requires load to have
        // been called.
        this.otherCharges = new ArrayList<BillingPeriodCharge>();

        // Reset all the totals
        resetTotals();

        // Only non-internet-service charges are walked here. Grouped internet charges and the
        // top-ups routed in load are never categorised.
        for(BillingPeriodCharge charge: this.charges) {

            // matches() needs a full match, so any class name ending in PhoneLineFeeCharge counts.
            // Quantities add up: charges with quantities 1 and 2 give a count of 3.
            if(charge.getClassName().matches(".*?PhoneLineFeeCharge")) {
                this.phoneLineCount += charge.getQuantity();
                this.phoneLineFeeTotal += charge.getAmount();
            } else if(charge.getClassName().matches("DataTopUpCharge")) {
                this.dataTopUps.add(charge);
            } else if(charge.getClassName().equals("HotspotLineFeeCharge")) {
                this.hotspotLineCount += charge.getQuantity();
                this.hotspotLineFeeTotal += charge.getAmount();
            } else if(charge.getClassName().equals("MmmMinutesCharge")) {
                this.minutesCharges += charge.getAmount();
                if(!minutesOver) {
                    featureLabel(FeatureType.FEATURE_MINUTES, charge.getDescription());
                }
            } else if(charge.getClassName().equals("MmmMinutesOverused")) {
                this.minutesCharges += charge.getAmount();
                minutesOver = true;
                charge.getDescription();
            } else if(charge.getClassName().equals("MmmMessagesCharge")) {
                this.messagesCharges += charge.getAmount();
                if(!messagesOver) {
                    featureLabel(FeatureType.FEATURE_MESSAGES, charge.getDescription());
                }
            } else if(charge.getClassName().equals("MmmMessagesOverused")) {
                this.messagesCharges += charge.getAmount();
                messagesOver = true;
                charge.getDescription();
            } else if(charge.getClassName().equals("MmmMegabytesCharge")) {
                this.megabytesCharges += charge.getAmount();
                if(!megabytesOver) {
                    featureLabel(FeatureType.FEATURE_MEGABYTES, charge.getDescription());
                }
            } else if(charge.getClassName().equals("MmmMegabytesOverused")) {
                this.megabytesCharges += charge.getAmount();
                megabytesOver = true;
                charge.getDescription();

            } else if(charge.getClassName().equals("RoamingCallCharge")) {
                // These five fields sum the charges of their class, each of which is also listed.
                // Two roaming calls of 1.50 and 2.00 give 3.50 here and in the list.
                this.roamingCallCharge += charge.getAmount();
                this.otherCharges.add(charge);
            } else if(charge.getClassName().equals("RoamingTextMessageCharge")) {
                this.roamingTextCharge += charge.getAmount();
                this.otherCharges.add(charge);
            } else if(charge.getClassName().equals("RoamingDataCharge")) {
                this.roamingDataCharge += charge.getAmount();
                this.otherCharges.add(charge);
            } else if(charge.getClassName().equals("InternationalCallCharge")) {
                this.internationalCallCharge += charge.getAmount();
                this.otherCharges.add(charge);
            } else if(charge.getClassName().equals("DaCallCharge")) {
                this.daCallCharge += charge.getAmount();
                this.otherCharges.add(charge);
            } else if(charge.getClassName().equals("ZeroMinutesCharge")) {
                if(BillingAccount.isUnlimitedForName(FeatureType.FEATURE_MINUTES, planClassName)) {
                    this.context.getString(R.string.unlimited);
                }
            } else if(charge.getClassName().equals("ZeroMessagesCharge")) {
                if(BillingAccount.isUnlimitedForName(FeatureType.FEATURE_MESSAGES, planClassName)) {
                    this.context.getString(R.string.unlimited);
                }
            } else if(charge.getClassName().equals("ZeroMegabytesCharge")) {
                if(BillingAccount.isUnlimitedForName(FeatureType.FEATURE_MEGABYTES, planClassName)) {
                    this.context.getString(R.string.unlimited);
                }
            } else {
                // Unrecognised classes are added to both the running total and the list.
                this.otherChargesTotal += charge.getAmount();
                this.otherCharges.add(charge);
            }
        }
    }

    /**
     * Sum the grouped charges.
     *
     * @return the sum
     */
    private Double sumGroupedCharges() {
        Double sum = 0.0;

        // This covers only the internet-service charges that load grouped by date pair.
        for(Map.Entry<String, ArrayList<BillingPeriodCharge>> entry: this.chargesByPeriod.entrySet()) {
            ArrayList<BillingPeriodCharge> entryCharges = entry.getValue();

            for(BillingPeriodCharge charge: entryCharges) {
                sum += charge.getAmount();
            }
        }

        return sum;
    }

    /**
     * Sum the charges (those not in a period grouping or top-up).
     *
     * @return the sum
     */
    private Double sumCharges() {
        Double sum = 0.0;

        // This covers every entry in charges, whatever category it was sorted into.
        for(BillingPeriodCharge charge: this.charges) {
            sum += charge.getAmount();
        }

        return sum;
    }


    /**
     * Sum the taxes.
     *
     * @return the sum
     */
    private Double sumTaxes() {
        Double sum = 0.0;

        for(TaxRecord tax: this.taxes) {
            sum += tax.getAmount();
        }

        return sum;
    }

    /**
     * Sum the charges, grouped charges, and the taxes.
     *
     * @return the sum
     */
    private Double sumTotal() {
        // Data top-ups are excluded. Charges of 25.00, grouped charges of 10.00 and taxes of 3.50
        // give 38.50.
        return sumCharges() + sumGroupedCharges() + sumTaxes();
    }

    /***
     * Extract the action text from the description, or the unlimited label when the plan
     * has no limit for the feature. For example, if the description is
     * "Change Plan -> BASIC", then return the short name 'BASIC'.
     *
     * @return the action text
     */
    private String featureLabel(FeatureType feature, String description) {
        // Capital letters must follow "->" directly. "Plan->BASIC" gives "BASIC", while a space
        // after the arrow, or no arrow, gives null.
        String result = null;

        // An unlimited plan always gets the localised label, whatever the description says.
        if(BillingAccount.isUnlimitedForName(feature, this.planClassName)) {
            result = this.context.getString(R.string.unlimited);
        } else {
            Pattern pat = Pattern.compile("^.*?->([A-Z]+)");
            Matcher m = pat.matcher(description);

            if(m.find()) {
                result = m.group(1);
            }
        }

        return (result);
    }

    /***
     * Get the data roaming charge.
     *
     * @return the roaming data charge
     */
    public Double getRoamingData () {
        return roamingDataCharge;
    }

    /***
     * Get the text roaming charge.
     *
     * @return the roaming text charge
     */
    public Double getRoamingText () {
        return roamingTextCharge;
    }

    /***
     * Get the call roaming charge.
     *
     * @return the roaming call charge
     */
    public Double getRoamingCall () {
        return roamingCallCharge;
    }

    /***
     * Get the list of {@link TaxRecord} objects for this billing period.
     *
     * @return the taxes
     */
    public TaxRecord[] getTaxes () {
        return this.taxes.toArray(new TaxRecord[0]);
    }

    /***
     * Get the formatted date representation of the 'to' date.
     *
     * @param format
     *   The format string to use for the date.
     *
     * @return the formatted date
     */
    public String formatToDate (String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);

        // toDate is set only by load, so this must be called after a successful load.
        return dateFormat.format(this.toDate);
    }

    /***
     * Get the tax total for this billing period.
     *
     * @return the total of taxes
     */
    public double getTaxTotal() {
        TaxRecord[] taxes = getTaxes();
        double total = 0.0;

        for(TaxRecord tax: taxes) {
            total += tax.getAmount();
        }

        return (total);
    }

    /***
     * Load the billing period from a given JSON object.
     *
     * @param json
     *   The JSON object containing the data
     *
     * @throws JSONException if an exception occurs
     */
    public void load (JSONObject json) throws JSONException {
        // A ParseException becomes a JSONException. Any other failure, including a missing key, is
        // logged and thrown on, so a half-read period is never categorised or shown.
        try {
            JSONArray chargeArray;
            JSONObject jsonCharge;
            int i;

            // Get the Integers values
            json.getInt("id");

            // Get the status
            this.state = json.getString("state");

            // Get the dates
            this.toDate = DATE_FORMAT.parse(json.getString("to_date"));
            // Dates are date-only, in yyyy-MM-dd format.
            this.fromDate = DATE_FORMAT.parse(json.getString("from_date"));

            // Get the quantities
            this.billableMinutes = json.getInt("billable_minutes");
            this.billableMessages = json.getInt("billable_messages");
            this.billableMegabytes = json.getInt("billable_megabytes");

            // Get the booleans
            json.getBoolean("invoice_closed");
            // These reads keep no value. They only throw for a missing or mistyped key, which ends
            // the load through the generic catch.
            json.getBoolean("invoice_paid");

            // Get the doubles
            if(json.has("opening_balance")) {
                json.getDouble("opening_balance");
            }
            if(json.has("closing_balance")) {
                json.getDouble("closing_balance");
            }

            // Get the mobile plan class
            if(json.has("mobile_plan")) {
                JSONObject mobilePlan = json.getJSONObject("mobile_plan");

                // The plan class must be set before categorizeCharges, which checks it for
                // unlimited features. Without mobile_plan, the default "MmmPlan" is kept.
                this.planClassName = mobilePlan.getString("class_name");

                if(mobilePlan.has("display_name")) {
                    this.planDisplayName = mobilePlan.getString("display_name");
                }
            }

            // Get the charges
            chargeArray = json.getJSONArray("charges");
            // The lists are cleared so that a reload replaces them rather than adding to them.
            this.charges.clear();
            this.chargesByPeriod.clear();
            this.dataTopUps.clear();
            this.phoneLineCharges.clear();
            for(i = 0; i < chargeArray.length(); i++) {
                jsonCharge = chargeArray.getJSONObject(i);
                BillingPeriodCharge charge = new BillingPeriodCharge();
                charge.parse(jsonCharge);

                // Non-internet charges go to charges, and phone-line fees also go to
                // phoneLineCharges. Top-ups go to their own list. All other charges are grouped by
                // period.
                if(charge.getNotInternetService()) {
                    if(charge.getClassName().matches(".*?PhoneLineFeeCharge")) {
                        this.phoneLineCharges.add(charge);
                    }
                    this.charges.add(charge);
                } else if(charge.getClassName().matches("DataTopUpCharge")) {
                    // Add to the list of Data Top-ups to display
                    this.dataTopUps.add(charge);
                } else {
                    // Group the charges by the 'from' and 'to' date
                    String fromToPair = charge.formatFromDate("yyyy-MM-dd")
                        + "-" + charge.formatToDate("yyyy-MM-dd");

                    // The key is the from date and to date, each in yyyy-MM-dd format, joined by
                    // '-'. Charges with identical dates therefore share one list.
                    if(this.chargesByPeriod.containsKey(fromToPair)) {
                        this.chargesByPeriod.get(fromToPair).add(charge);
                    } else {
                        ArrayList<BillingPeriodCharge> groupedCharges =
                                new ArrayList<BillingPeriodCharge>();
                        groupedCharges.add(charge);
                        this.chargesByPeriod.put(fromToPair, groupedCharges);
                    }
                }
            }

            // Get the taxes
            JSONArray taxArray = json.getJSONArray("taxes");

            this.taxes.clear();

            for(i = 0; i < taxArray.length(); i++) {
                JSONObject jsonTax = taxArray.getJSONObject(i);
                TaxRecord tax = new TaxRecord();

                tax.parse(jsonTax);
                this.taxes.add(tax);
            }
        } catch(ParseException e) {
            throw new JSONException("Invalid date format found. Should be yyyy-MM-dd");
        } catch(Exception e) {
            Log.e("TingBillingPeriod", e.getMessage());
            throw e;
        }

        // Categorizes the charges into the various fees
        categorizeCharges();
    }

    @Override
    public Date getDate() {
        return this.toDate;
    }

    @Override
    public String getTitle() {
        return (this.context.getString(R.string.monthly_bill));
    }

    @Override
    public String getAmountText() {
        String amountText;

        // state is set only by load. Bills that are closing or taxing show a pending label instead
        // of an amount.
        if(state.equals("closing") || state.equals("taxing")) {
            amountText = this.context.getString(R.string.pending);
        } else {
            // The leading space is part of the pattern, so 1234.5 is shown as " $1,234.50".
            DecimalFormat dfAmount = new DecimalFormat(" $#,##0.00");
            Double amount = sumTotal();

            amountText = dfAmount.format(amount);
        }

        return amountText;
    }

    /**
     * Get the billable megabytes.
     *
     * @return the billableMegabytes
     */
    public Integer getBillableMegabytes() {
        return this.billableMegabytes;
    }

    /**
     * Get the billable messages.
     *
     * @return the billableMessages
     */
    public Integer getBillableMessages() {
        return this.billableMessages;
    }

    /**
     * Get the billable minutes.
     *
     * @return the billableMinutes
     */
    public Integer getBillableMinutes() {
        return this.billableMinutes;
    }

    /**
     * Get the total of the Data Top-ups.
     *
     * @return the data top-up total
     */
    public Double getDataTopUpTotal() {
        // Top-ups are summed separately and are not part of the amount shown by getAmountText.
        Double sum = 0.0;

        for(BillingPeriodCharge charge: this.dataTopUps) {
            sum += charge.getAmount();
        }

        return sum;
    }

    /**
     * Get the Data Top-up list.
     *
     * @return the dataTopUps
     */
    public ArrayList<BillingPeriodCharge> getDataTopUps() {
        // The live list is returned, so changes made by the caller affect this period.
        return this.dataTopUps;
    }

    /**
     * Get the DA call charge.
     *
     * @return the daCallCharge
     */
    public Double getDaCallCharge() {
        return this.daCallCharge;
    }

    /**
     * Get the plan display name.
     *
     * @return the planDisplayName
     */
    public String getPlanDisplayName() {
        return this.planDisplayName;
    }

    /**
     * Get the cumulative total cost of the other charges.
     *
     * @return the otherChargesTotal
     */
    public Double getOtherChargesTotal() {
        // The total is rebuilt from the list, so roaming, international and DA charges are
        // included. Roaming of 2.00 plus an unrecognised charge of 5.00 gives 7.00.
        double total = 0.0;

        ListIterator<BillingPeriodCharge> chargeItr = this.otherCharges.listIterator();

        while(chargeItr.hasNext()) {
            BillingPeriodCharge charge = chargeItr.next();

            total += charge.getAmount();
        }

        return total;
    }

    /***
     * Get the formatted date representation of the 'from' date.
     *
     * @param format
     *   The format string to use for the date.
     *
     * @return the formatted date
     */
    public String formatFromDate (String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);

        return dateFormat.format(this.fromDate);
    }

    /**
     * Get the international call charge.
     *
     * @return the internationalCallCharge
     */
    public Double getInternationalCallCharge() {
        return this.internationalCallCharge;
    }

    /**
     * Get the phone line charge total.
     *
     * @return the phoneLineFeeTotal
     */
    public Double getPhoneLineFeeTotal() {
        return this.phoneLineFeeTotal;
    }

    /**
     * Get the list of phone line charges
     *
     * @return the phoneLineCharges
     */
    public ArrayList<BillingPeriodCharge> getPhoneLineCharges() {
        // The live list is returned, so changes made by the caller affect this period.
        return this.phoneLineCharges;
    }

    /**
     * Get the charge for billable megabytes.
     *
     * @return the megabytesCharges
     */
    public Double getMegabytesCharge() {
        return this.megabytesCharges;
    }

    /**
     * Get the charge for billable messages.
     *
     * @return the messagesCharges
     */
    public Double getMessagesCharge() {
        return this.messagesCharges;
    }

    /**
     * Get the charge for billable minutes.
     *
     * @return the minutesCharges
     */
    public Double getMinutesCharge() {
        return this.minutesCharges;
    }

    /**
     * Get the phone line count.
     *
     * @return the phoneLineCount
     */
    public Integer getPhoneLineCount() {
        // This is the sum of charge quantities, not the number of phone-line charges.
        return this.phoneLineCount;
    }

}
