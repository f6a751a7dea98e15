/*
 * Holds one account's plan, usage counts and charges for a billing period, read from JSON and then
 * queried for amounts due, tier labels and dates. parseAccount reads the plan first: its class
 * name, allowances and three FeatureTiers tables. It then reads the period summary. parseUsage
 * sets the period dates, runs parseSummary and refills the per-feature usage buckets. parseSummary
 * sorts charges into phone-line, hotspot, top-up, general and per-period groups, and builds
 * per-subscription copies that share this account's plan and tier tables but carry their own usage
 * counts. Until the plan is parsed the tier tables are empty, and feature charges come out as
 * zero.
 */
package com.ixderex.dashboard.model.usage;

import com.ixderex.dashboard.billing.BillingPeriodCharge;
import com.ixderex.dashboard.billing2.MeterAllowances;
import com.ixderex.dashboard.billing2.PlanClassifier;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.SubscriptionList;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingAccount implements Serializable {
    private int planId = 0;
    private String className = "";
    private boolean ngPlan = false;
    private String displayName = "";
    private Double minutesAllowance = 0.0;
    private Double messagesAllowance = 0.0;
    private Double megabytesAllowance = 0.0;
    /**
     * Handed to every tier lookup and charge computation; while true, FeatureTiers lets usage run
     * a percentage past a tier before moving on to the next one.
     */
    private boolean prorated = true;
    /**
     * Holds phone-line fees and the other non-internet charges that are neither hotspot fees nor
     * top-ups; getTotalCharges sums it.
     */
    private ArrayList<BillingPeriodCharge> charges = new ArrayList<>();
    private ArrayList<BillingPeriodCharge> phoneLineCharges = new ArrayList<>();
    private ArrayList<BillingPeriodCharge> dataTopUps = new ArrayList<>();
    /**
     * Internet-service charges grouped under a key made of their from and to dates, built in
     * parseSummary.
     */
    private HashMap<String, ArrayList<BillingPeriodCharge>> chargesByPeriod = new HashMap<>();
    private int phoneLineCount = 0;
    private int hotspotLineCount = 0;
    private Double phoneLineCharge = 0.0;
    private Double hotspotLineCharge = 0.0;
    private int minutesUsed = 0;
    private int messagesUsed = 0;
    private int megabytesUsed = 0;
    private double internationalCharges = 0.0;
    private double roamingCallCharges = 0.0;
    private double roamingMessageCharges = 0.0;
    private double roamingDataCharges = 0.0;
    private double directoryAssistanceCharges = 0.0;
    private SubscriptionList subscriptions = new SubscriptionList();
    private ArrayList<CallUsage> minuteBuckets = new ArrayList<>();
    private ArrayList<MessagesUsage> messageBuckets = new ArrayList<>();
    private ArrayList<MegabytesUsage> megabyteBuckets = new ArrayList<>();
    /**
     * planLoaded is set by parsePricePlan; usageLoaded is set by parseUsage or markUsageLoaded.
     */
    private Boolean planLoaded = false;
    private Boolean usageLoaded = false;

    /**
     * The default constructor creates these empty and parsePlan fills them; the copy constructor
     * shares these same objects rather than building new ones.
     */
    private FeatureTiers minutesTiers;
    private FeatureTiers messagesTiers;
    private FeatureTiers megabytesTiers;

    /**
     * Set from "to_date" and "from_date" and either may stay null; the formatters then return null
     * and getDaysUntilEnd returns 0.
     */
    private Date periodEnd;
    private Date periodStart;

    /**
     * Copies the plan fields, the tier table references, the period dates and the line counts and
     * line charges. Usage counts, the charge lists, the buckets, subscriptions, the other charge
     * totals, usageLoaded and prorated keep their defaults. parseSummary relies on this to give
     * each subscription its own usage over the account's plan.
     */
    public BillingAccount(BillingAccount account) {
        planId = account.planId;
        className = account.className;
        ngPlan = account.ngPlan;
        displayName = account.displayName;
        minutesAllowance = account.minutesAllowance;
        messagesAllowance = account.messagesAllowance;
        megabytesAllowance = account.megabytesAllowance;
        minutesTiers = account.minutesTiers;
        messagesTiers = account.messagesTiers;
        megabytesTiers = account.megabytesTiers;
        periodEnd = account.periodEnd;
        periodStart = account.periodStart;
        planLoaded = account.planLoaded;
        hotspotLineCount = account.hotspotLineCount;
        phoneLineCount = account.phoneLineCount;
        phoneLineCharge = account.phoneLineCharge;
        hotspotLineCharge = account.hotspotLineCharge;
    }

    /**
     * Returns the unit count of the tier after currentTier as a string, or "0" when there is no
     * current tier; getNextTier throws ServiceException when currentTier is the last tier. With
     * tiers of 100, 250 and 500 units and a current tier of 100 units, the result is "250".
     */
    private String nextTierLimit(UsageTier currentTier, FeatureTiers tiers) throws ServiceException {
        if (currentTier != null)
            return tiers.getNextTier(currentTier.getSku()).getUnits().
                    toString();

        return "0";
    }

    /**
     * The tier tables start empty and stay that way until parsePlan runs, so computeUsageCharge
     * returns 0 for each feature until then.
     */
    public BillingAccount() {
        usageLoaded = planLoaded = Boolean.FALSE;
        minutesTiers = new FeatureTiers(FeatureTiers.FeatureType.FEATURE_MINUTES);
        messagesTiers = new FeatureTiers(FeatureTiers.FeatureType.FEATURE_MESSAGES);
        megabytesTiers = new FeatureTiers(FeatureTiers.FeatureType.FEATURE_MEGABYTES);
    }

    /**
     * The plan sits under "price_plan"; planLoaded is set only when parsePlan returns without a
     * JSONException.
     */
    private void parsePricePlan(org.json.JSONObject plan) 
     throws org.json.JSONException
    {
        parsePlan(plan.getJSONObject("price_plan"));
        planLoaded = true;  
    }

    /**
     * Returns the units of the tier below currentTier, or "0" with no current tier.
     * getPreviousTier hands back the first tier for the first tier or an unknown sku, so with
     * tiers of 100 and 250 units and a current tier of 100 units the result is "100".
     */
    private String previousTierLimit(UsageTier currentTier, FeatureTiers tiers) {
        if (currentTier != null)
            return tiers.getPreviousTier(currentTier.getSku()).getUnits().
                    toString();
        return "0";
    }

    private double getFeatureCharge(FeatureTiers.FeatureType type) {
        return computeFeatureCharge(type);
    }

    private boolean isFlexMetered() {
        return (getPlanType() == PlanClassifier.PlanType.FLEX_METERED);
    }

    /**
     * "current_plan" is required and "extra_charges" is optional.
     */
    private void parseCurrentPlan(org.json.JSONObject account)
     throws org.json.JSONException
    {
        parsePricePlan(account.getJSONObject("current_plan"));
        if (account.has("extra_charges"))
            parseExtraCharges(account.getJSONObject("extra_charges"));
    }

    /**
     * Picks the usage count that matches type and maps it to a tier with the account's prorated
     * flag; the result can be null when the table has neither buckets nor an extra tier.
     */
    private UsageTier getCurrentTier(FeatureTiers.FeatureType type) throws ServiceException {
        switch (type) {
            case FEATURE_MEGABYTES:
                return megabytesTiers.getTierFor(megabytesUsed, prorated);
            case FEATURE_MESSAGES:
                return messagesTiers.getTierFor(messagesUsed, prorated);
            case FEATURE_MINUTES:
                return minutesTiers.getTierFor(minutesUsed, prorated);
        }
        throw new ServiceException("Invalid feature type");
    }

    /**
     * Every key read here except the three tier objects must be present, or a JSONException is
     * raised partway through; fields set before the failure keep their new values.
     */
    private void parsePlan(org.json.JSONObject plan)
     throws org.json.JSONException
    {
        planId = plan.getInt("id");
        className = plan.getString("class_name");
        // className has to be assigned first, because isFlexMetered classifies the current
        // className.
        AccountManager.setFlexEnabled(isFlexMetered());
        ngPlan = plan.getBoolean("ng_plan");
        AccountManager.setNgEnabled(ngPlan);
        displayName = plan.getString("display_name");
        minutesAllowance = plan.getDouble("minutes_allowance");
        messagesAllowance = plan.getDouble("messages_allowance");
        megabytesAllowance = plan.getDouble("megabytes_allowance");

        minutesTiers.parseTiers(plan.getJSONObject("minutes"));
        // The allowance becomes the slack percentage for the non-last tiers. With an allowance of
        // 10 and a 100-unit tier, prorated usage up to 110 stays in that tier.
        minutesTiers.setExtraPercent(minutesAllowance);
        messagesTiers.parseTiers(plan.getJSONObject("messages"));
        messagesTiers.setExtraPercent(messagesAllowance);
        megabytesTiers.parseTiers(plan.getJSONObject("megabytes"));
        megabytesTiers.setExtraPercent(megabytesAllowance);
    }

    private void markUpdated() {
        System.currentTimeMillis();
    }

    private void parseExtraCharges(org.json.JSONObject extra_charges)
     throws org.json.JSONException
    {
        if (extra_charges.has("da"))
            extra_charges.getDouble("da");
        if (extra_charges.has("line_fee"))
            extra_charges.getDouble("line_fee");
        if (extra_charges.has("activation_fee"))
            extra_charges.getDouble("activation_fee");
    }

    private void setMegabytesUsed(int megabytes_used) {
        megabytesUsed = megabytes_used;
    }

    /**
     * Maps type to its tier table through labeled breaks: megabytes leaves label0, messages leaves
     * label1, and minutes falls out of the switch. An unmatched type raises ServiceException,
     * which sneakyThrow rethrows without a throws clause. A null type throws NullPointerException
     * at the switch, and it passes through the catch unchanged.
     */
    private FeatureTiers getTiers(FeatureTiers.FeatureType type) {
        FeatureTiers tiers = null;
        Throwable throwable;

        label0: {
            label1: {
                try {
                    switch (type) {
                        case FEATURE_MEGABYTES:
                            break label0;
                        case FEATURE_MESSAGES:
                            break label1;
                        case FEATURE_MINUTES:
                            break;
                        default:
                            throw new ServiceException("Invalid feature type");
                    }
                } catch (Throwable throwable1) {
                    throwable = throwable1;
                    throw sneakyThrow(throwable);
                }

                tiers = minutesTiers;
                return tiers;
            }

            tiers = messagesTiers;
            return tiers;
        }

        tiers = megabytesTiers;
        return tiers;
    }

    private void setMessagesUsed(int messages_used) {
        messagesUsed = messages_used;
    }

    private void setMinutesUsed(int minutes_used) {
        minutesUsed = minutes_used;
    }

    /**
     * toArray builds a new array, so callers can't change the bucket list through it.
     */
    public CallUsage[] getMinuteBuckets() {
        return minuteBuckets.toArray(new CallUsage[0 ]);
    }

    public int getMinutesUsed() {
        return minutesUsed;
    }

    /**
     * Sums the amounts in charges, which include phone-line fees but not hotspot fees or top-ups;
     * charges of 20.0 and 5.5 give 25.5, and an empty list gives 0.0.
     */
    public Double getTotalCharges() {
        Double total = 0.0D;
        Iterator<BillingPeriodCharge> iterator = charges.iterator();

        while (iterator.hasNext()) {
            BillingPeriodCharge charge = iterator.next();
            total += charge.getAmount();
        }

        return total;
    }

    /**
     * template is a SimpleDateFormat pattern formatted in the US locale; returns null when there
     * is no end date.
     */
    public String formatPeriodEnd(String template) {
        SimpleDateFormat sdf = new SimpleDateFormat(template, Locale.US);
        return (periodEnd == null) ? null : sdf.format(periodEnd);
    }

    public int getPhoneLineCount() {
        return phoneLineCount;
    }

    /**
     * Adds the international, roaming, directory-assistance and hotspot-line totals. Phone-line
     * fees are not added here; they reach getAmountDue through getTotalCharges, because
     * parseSummary also puts them in charges.
     */
    public double getGrandTotal() {
        return (0.0D + internationalCharges + roamingCallCharges + roamingMessageCharges +
                roamingDataCharges + directoryAssistanceCharges + hotspotLineCharge);
    }

    /**
     * Returns the list itself, so a caller sees it cleared and refilled by the next parseSummary.
     */
    public ArrayList<BillingPeriodCharge> getPhoneLineCharges() {
        return phoneLineCharges;
    }

    public PlanClassifier.PlanType getPlanType() {
        return PlanClassifier.INSTANCE.classify(className);
    }

    public double getRoamingDataCharges() {
        return roamingDataCharges;
    }

    public double getRoamingMessageCharges() {
        return roamingMessageCharges;
    }

    public double getRoamingCallCharges() {
        return roamingCallCharges;
    }

    public SubscriptionList getSubscriptions() {
        return subscriptions;
    }

    /**
     * Unlimited features add 0, as computeFeatureCharge skips the tier tables for them.
     */
    public double sumFeatureCharges() {
        return (0.0D + getFeatureCharge(FeatureTiers.FeatureType.FEATURE_MINUTES) +
                getFeatureCharge(FeatureTiers.FeatureType.FEATURE_MESSAGES) +
                getFeatureCharge(FeatureTiers.FeatureType.FEATURE_MEGABYTES));
    }

    /**
     * Like the name predicates below, this is an exact, case-sensitive comparison with fixed
     * class-name strings, and null yields false.
     */
    public static boolean isFlexPlanName(String className) {
        return (className != null) && className.equals("FreedompopFlexPlan");
    }

    /**
     * True for the 15, 20 and 45 name groups and for the flex name.
     */
    public static boolean isUnlimitedFamilyName(String className) {
        if (className == null)
            return false;
        return (isUnlimited15Name(className) || isUnlimited20Name(className) || isUnlimited45Name(className) || isFlexPlanName(className));
    }

    public static boolean isUnlimited15Name(String className) {
        return (className != null) && className.equals("Unlimited15Plan");
    }

    public static boolean isUnlimited20Name(String className) {
        return (className != null) && (className.equals("FreedompopPremium20Plan") || className.equals("BoomUnlimited20Plan") || className.equals("Unlimited20Plan"));
    }

    public static boolean isUnlimited45Name(String className) {
        return (className != null) && (className.equals("Unlimited45Plan") || className.equals("Unlimited45v2Plan"));
    }

    /**
     * Leaves only the 20 and 45 name groups, since the 15 and flex names are removed from the
     * unlimited family.
     */
    public static boolean isUnlimitedNonBaseName(String className) {
        if (!isUnlimitedFamilyName(className))
            return false;
        return (!isUnlimited15Name(className) && !isFlexPlanName(className));
    }

    public boolean isFlexPlan() {
        return isFlexPlanName(className);
    }

    public boolean isUnlimitedPlan() {
        return isUnlimitedFamilyName(className);
    }

    public boolean isUnlimited15Plan() {
        return isUnlimited15Name(className);
    }

    public boolean isUnlimited20Plan() {
        return isUnlimited20Name(className);
    }

    public boolean isUnlimited45Plan() {
        return isUnlimited45Name(className);
    }

    public Boolean getPlanLoaded() {
        return planLoaded;
    }

    public Boolean getUsageLoaded() {
        return usageLoaded;
    }

    /**
     * For megabytes, only the 20 and 45 names count as unlimited; for minutes and messages the
     * whole family counts. So a 15 plan is unlimited for minutes yet metered for megabytes.
     */
    public static boolean isUnlimitedForName(FeatureTiers.FeatureType type, String className) {
        if (type == FeatureTiers.FeatureType.FEATURE_MEGABYTES) {
            return isUnlimitedNonBaseName(className);
        }
        return isUnlimitedFamilyName(className);
    }

    public boolean isUnlimitedNonBase() {
        return isUnlimitedNonBaseName(className);
    }

    public Date getPeriodEnd() {
        return (periodEnd == null) ? null : periodEnd;
    }

    /**
     * Uses an abbreviated month, an unpadded day and the year; the start date below omits the
     * year.
     */
    public String formatEndDate() {
        if (periodEnd == null)
            return null;
        SimpleDateFormat endFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        return endFormat.format(getPeriodEnd());

    }

    public boolean isUnlimitedFor(FeatureTiers.FeatureType type) {
        return isUnlimitedForName(type, className);
    }

    public Date getPeriodStart() {
        return (periodStart == null) ? null : periodStart;
    }

    public String formatStartDate() {
        if (periodStart == null)
            return null;
        SimpleDateFormat startFormat = new SimpleDateFormat("MMM d", Locale.US);
        return startFormat.format(getPeriodStart());

    }

    /**
     * Both keys are optional, but a value present that is not numeric throws JSONException.
     */
    public void parseBalance(org.json.JSONObject balance)
     throws org.json.JSONException
    {
        if (balance.has("funds"))
            Double.valueOf(balance.getDouble("funds"));
        if (balance.has("credits"))
            Double.valueOf(balance.getDouble("credits"));
    }

    public int getMeterAllowance() {
        return MeterAllowances.getAllowance(className);
    }

    /**
     * Adds feature charges, getGrandTotal and getTotalCharges; top-ups are added only for ng
     * plans. Feature charges of 5.0, a grand total of 2.5, charges of 20.0 and top-ups of 10.0
     * give 37.5 on an ng plan and 27.5 otherwise. sumFeatureCharges can throw NullPointerException
     * before the plan is parsed if a tier table has buckets but no tier fits.
     */
    public double getAmountDue() throws ServiceException {
        double amount;

        amount = (0.0D + sumFeatureCharges() + getGrandTotal() + getTotalCharges());

        if (ngPlan) {
            amount += getDataTopUpTotal();
        }

        return amount;
    }

    /**
     * Adds up the top-up amounts; an empty list gives 0.0.
     */
    public Double getDataTopUpTotal() {
        Double total = 0.0D;
        Iterator<BillingPeriodCharge> iterator = dataTopUps.iterator();

        while (iterator.hasNext()) {
            BillingPeriodCharge charge = iterator.next();
            total += charge.getAmount();
        }

        return total;
    }

    public ArrayList<BillingPeriodCharge> getDataTopUps() {
        return dataTopUps;
    }

    /**
     * Requires "summary" and "other_summary", with four of the "other_summary" entries present. It
     * replaces the dates when given, then the charge groups when charges are given, then the usage
     * counts and extra charges, then the subscriptions. Each subscription copy takes the plan
     * fields current at that moment, so the plan should be parsed first.
     */
    public void parseSummary(org.json.JSONObject summary)
     throws org.json.JSONException
    {
        BillingAccount plan;
        JSONObject subscriptionJson;
        JSONArray charges_serialized;
        JSONArray subs;
        JSONObject other;
        JSONObject usage;

        usage = summary.getJSONObject("summary");
        other = summary.getJSONObject("other_summary");

        String date_format = "yyyy-MM-dd";
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(date_format, Locale.US);
        try {
            // org.json's isNull is true for an absent key as well as a JSON null, so either date
            // may be missing and the earlier value is kept.
            if (!summary.isNull("to_date")) {
                periodEnd = sdf.parse(summary.getString("to_date"));
            }
            if (!summary.isNull("from_date")) {
                periodStart = sdf.parse(summary.getString("from_date"));
            }
        }
        catch (ParseException error)
        {
            throw new org.json.JSONException("Invalid date format " + date_format + ": " +
                    summary.getString("to_date"));
        }

        if (summary.has("estimation")) {
            org.json.JSONObject estimation = summary.getJSONObject("estimation");

            estimation.getInt("minutes");
            estimation.getInt("messages");
            estimation.getInt("megabytes");
       }

        charges_serialized = null;

        // "current_charges" wins over "pending_billing_period". The pending form also requires
        // "balance". When neither key is present, the charge lists, line counts and line charges
        // keep their earlier values.
        if (summary.has("current_charges")) {
            charges_serialized = summary.getJSONArray("current_charges");
        } else if (summary.has("pending_billing_period")) {
            JSONObject pending = summary.getJSONObject("pending_billing_period");
            charges_serialized = pending.getJSONArray("charges");
            parseBalance(summary.getJSONObject("balance"));
        }
        // The lists, line counts and totals are reset, so a second parse does not add to them.
        if (charges_serialized != null) {
            phoneLineCount = hotspotLineCount = 0;
            phoneLineCharge = hotspotLineCharge = 0.0;
            charges.clear();
            dataTopUps.clear();
            chargesByPeriod.clear();
            phoneLineCharges.clear();
            for (int i = 0; i < charges_serialized.length(); ++i) {
                JSONObject charge_s = charges_serialized.getJSONObject(i);
                BillingPeriodCharge charge = new BillingPeriodCharge();

                charge.parse(charge_s);
                // Non-internet charges are sorted by class name; internet-service charges are
                // grouped by period below.
                if (charge.getNotInternetService()) {
                    // matches() must cover the whole string, so this pattern accepts any class
                    // name ending in PhoneLineFeeCharge, while the hotspot and top-up patterns
                    // accept only those exact names. Phone-line fees go into both charges and
                    // phoneLineCharges. Hotspot fees only update the hotspot count and total,
                    // which reach the amount due through getGrandTotal.
                    if (charge.getClassName().matches(".*?PhoneLineFeeCharge")) {
                        phoneLineCount += charge.getQuantity();
                        phoneLineCharge += charge.getAmount();
                        charges.add(charge);
                        phoneLineCharges.add(charge);
                    } else if (charge.getClassName().matches("HotspotLineFeeCharge")) {
                        hotspotLineCount += charge.getQuantity();
                        hotspotLineCharge += charge.getAmount();
                    }
                    else if (charge.getClassName().matches("DataTopUpCharge"))
                    {
                        dataTopUps.add(charge);      
                    }
                    else
                        charges.add(charge);
                } else {
                    // The key follows the pattern yyyy-MM-dd-yyyy-MM-dd, so charges with identical
                    // from and to dates share one list.
                    String period = charge.formatFromDate("yyyy-MM-dd") +
                            "-" + charge.formatToDate("yyyy-MM-dd");
                    if (chargesByPeriod.containsKey(period)) {
                        ArrayList<BillingPeriodCharge> periodCharges =
                                chargesByPeriod.get(period);
                        periodCharges.add(charge);
                    } else {
                        ArrayList<BillingPeriodCharge> periodCharges = new ArrayList<>();
                        periodCharges.add(charge);
                        chargesByPeriod.put(period, periodCharges);
                    }
                }
            }
        }
        setMinutesUsed(usage.getInt("minutes_used"));
        setMessagesUsed(usage.getInt("messages_used"));
        setMegabytesUsed(usage.getInt("megabytes_used"));
        // Under 1024 kilobytes the megabyte count is forced to 0 whatever megabytes_used says; 900
        // kilobytes with megabytes_used 1 gives 0. "kilobytes_used" is required.
        if ( usage.getInt("kilobytes_used") < 1024 )
           setMegabytesUsed(0);

        // Each of the four entries must exist and hold "charges"; otherwise a JSONException is
        // raised after the usage counts are already set.
        internationalCharges = other.getJSONObject(
                "international_calls").getDouble(
                "charges");
        roamingCallCharges = other.getJSONObject(
                "roaming_calls").getDouble(
                "charges");
        roamingMessageCharges = other.getJSONObject(
                "roaming_messages").getDouble(
                "charges");
        roamingDataCharges = other.getJSONObject(
                "roaming_data").getDouble(
                "charges");
        // "da_calls" is preferred over "directory_assistance"; with neither key present, the
        // earlier directory-assistance total is kept.
        if (other.has("da_calls"))
            directoryAssistanceCharges = other.getJSONObject(
                    "da_calls").getDouble(
                    "charges");
        else if (other.has("directory_assistance"))
            directoryAssistanceCharges = other.getJSONObject(
                    "directory_assistance").getDouble(
                    "charges");

        // When "subscriptions" is absent, the existing list is kept and only sorted again.
        subscriptions.sortByName(false);
        if (summary.has("subscriptions")) {
            // A new list replaces the old one instead of clearing it, so a list obtained earlier
            // from getSubscriptions keeps its previous entries.
            subscriptions = new SubscriptionList();
            subs = summary.getJSONArray("subscriptions");
            for (int i = 0; i < subs.length(); i++) {
                subscriptionJson = subs.getJSONObject(i);
                /*
                 * Skip expired or ported-out subscriptions with no usage
                 */
                if (subscriptionJson.getString("state").
                        equals("expired") ||
                        subscriptionJson.getString("state").
                                equals("ported_out"))
                    if ((subscriptionJson.getInt("megabytes_used") + subscriptionJson.getInt("messages_used") +
                         subscriptionJson.getInt("minutes_used")) <= 0)
                        continue;

                com.ixderex.dashboard.model.Subscription subscription =
                        new com.ixderex.dashboard.model.Subscription();

                // Each subscription gets its own copy carrying this account's plan and period
                // dates, so its feature charges follow its own counts over the shared tier tables.
                plan = new BillingAccount(this);

                subscription.parseJson(subscriptionJson, true);

                plan.setMegabytesUsed(subscriptionJson.getInt("megabytes_used"));
                plan.setMessagesUsed(subscriptionJson.getInt("messages_used"));
                plan.setMinutesUsed(subscriptionJson.getInt("minutes_used"));

                subscription.setPlan(plan);

                /*
                 * Expired prior to start date of this period... SKIP
                 */
                if (subscription.getExpirationDate() != null)
                    if (subscription.getExpirationDate().before(getPeriodStart())) {
                        continue;
                    }

               subscriptions.add(subscription);
           }
        }
        subscriptions.sortByName(true);

        markUpdated();
    }

    /**
     * Both times are reduced to whole seconds; the difference in days is then rounded up. An end
     * 36 hours ahead gives 1.5, so 2; 12 hours past gives -0.5, which rounds to -0.0 and casts to
     * 0; 36 hours past gives -1.
     */
    public int getDaysUntilEnd() {
        if (periodEnd == null)
            return 0;
        Date now = new Date();
        double end = getPeriodEnd().getTime() / 1000;
        end -= now.getTime() / 1000;

        return (int) (Math.ceil(((double) end) / 86400));
    }

    /**
     * The plan must be parsed before the summary, because parseSummary copies the plan fields into
     * each subscription's account and the unlimited checks read className.
     */
    public void parseAccount(org.json.JSONObject status,
                             org.json.JSONObject account) throws org.json.JSONException
    {
        parseCurrentPlan(account);
        parseSummary(status);
    }

    public double getPhoneLineCharge() {
        return phoneLineCharge;
    }

    /**
     * Unlike parseSummary, this requires "to_date". The same object must also carry the summary
     * keys and the "minutes", "messages" and "megabytes" arrays.
     */
    public void parseUsage(org.json.JSONObject usage) throws org.json.JSONException
    {
        String date_format = "yyyy-MM-dd";
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(date_format, Locale.US);

        try {
            periodEnd = sdf.parse(usage.getString("to_date"));
            if (usage.has("from_date"))
                 periodStart = sdf.parse(usage.getString("from_date"));

        }
        catch (ParseException error)
        {
            throw new org.json.JSONException("Invalid date format " + date_format + ": " +
                    usage.getString("to_date"));
        }

        parseSummary(usage);

        // Each bucket list is cleared and rebuilt, so a failure partway leaves the earlier lists
        // filled and the later ones still holding their old data.
        minuteBuckets.clear();
        org.json.JSONArray minutes = usage.getJSONArray("minutes");

        for (int i = 0; i < minutes.length(); i++) {
            org.json.JSONObject value = minutes.getJSONObject(i);
            minuteBuckets.add(new CallUsage(value));
        }

        messageBuckets.clear();
        org.json.JSONArray messages = usage.getJSONArray("messages");

        for (int i = 0; i < messages.length(); i++) {
            org.json.JSONObject value = messages.getJSONObject(i);
            messageBuckets.add(new MessagesUsage(value));
        }

        megabyteBuckets.clear();
        org.json.JSONArray megabytes = usage.getJSONArray("megabytes");

        for (int i = 0; i < megabytes.length(); i++) {
            org.json.JSONObject value = megabytes.getJSONObject(i);
            megabyteBuckets.add(new MegabytesUsage(value));
        }

        // Set only after every part above has parsed without an exception.
        usageLoaded = true;
    }

    public double getDirectoryAssistanceCharges() {
        return directoryAssistanceCharges;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns 0 for unlimited features; otherwise FeatureTiers prices the feature's usage count
     * with the prorated flag.
     */
    public double computeFeatureCharge(FeatureTiers.FeatureType type) {
        if (isUnlimitedFor(type))
            return 0.0D;
        return getTiers(type).computeUsageCharge(getFeatureUsed(type), prorated);
    }

    /**
     * Returns the current tier's units as a string, or "0" with no current tier. A tier of zero
     * units is looked up again with the same count and the next tier's units are returned instead:
     * with tiers of 0, 100 and 500 units and no usage, the result is "100". Any exception,
     * including ServiceException for unlimited features, escapes unchecked through sneakyThrow.
     */
    public String getFeatureUnits(FeatureTiers.FeatureType type) {
        try {
            UsageTier current = null;

            if (isUnlimitedFor(type)) {
                throw new ServiceException("Not for unlimited");
            }
            current = getCurrentTier(type);
            if (current == null) {
                return "0";
            }
            if (current.getUnits().intValue() == 0)
                switch (type) {
                    case FEATURE_MINUTES:
                        current = minutesTiers.getTierFor(minutesUsed,
                                prorated);
                        return this.nextTierLimit(current, minutesTiers);
                    case FEATURE_MESSAGES:
                        current = messagesTiers.getTierFor(messagesUsed,
                                prorated);
                        return this.nextTierLimit(current, messagesTiers);
                    case FEATURE_MEGABYTES:
                        current = megabytesTiers.getTierFor(megabytesUsed,
                                prorated);
                        return this.nextTierLimit(current, megabytesTiers);
                }

            return current.getUnits().
                    toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void markUsageLoaded() {
        usageLoaded = true;
        markUpdated();
    }

    /**
     * Gives the units of the tier below the current one, or the first tier's own units when
     * already at the first; unlimited features raise ServiceException.
     */
    public String getPreviousTierUnits(FeatureTiers.FeatureType type) throws ServiceException {
        UsageTier current = null;

        if (isUnlimitedFor(type))
            throw new ServiceException("Not for unlimited");
        switch (type) {
            case FEATURE_MEGABYTES:
                current = megabytesTiers.getTierFor(megabytesUsed, prorated);
                return this.previousTierLimit(current, megabytesTiers);
            case FEATURE_MESSAGES:
                current = messagesTiers.getTierFor(messagesUsed, prorated);
                return this.previousTierLimit(current, messagesTiers);
            case FEATURE_MINUTES:
                current = minutesTiers.getTierFor(minutesUsed, prorated);
                return this.previousTierLimit(current, minutesTiers);
        }
        throw new ServiceException("Invalid feature type");
    }

    /**
     * Returns the current tier's size text, or "0" when no tier applies.
     */
    public String getFeatureSize(FeatureTiers.FeatureType type) throws ServiceException {
        UsageTier current;

        if (isUnlimitedFor(type))
            throw new ServiceException("Not for unlimited");
        current = getCurrentTier(type);
        return (current != null) ? current.getSize() : "0";
    }

    /**
     * Uses the same labeled-break layout as getTiers to return the raw count for type, without the
     * unlimited check.
     */
    public int getFeatureUsed(FeatureTiers.FeatureType type) {
        int used = 0;
        Throwable throwable;

        label0: {
            label1: {
                try {
                    switch (type) {
                        case FEATURE_MEGABYTES:
                            break label0;
                        case FEATURE_MESSAGES:
                            break label1;
                        case FEATURE_MINUTES:
                            break;
                        default:
                            throw new ServiceException("Invalid feature type");
                    }
                } catch (Throwable throwable1) {
                    throwable = throwable1;
                    throw sneakyThrow(throwable);
                }

                used = minutesUsed;
                return used;
            }

            used = messagesUsed;
            return used;
        }

        used = megabytesUsed;
        return used;
    }

    public double getInternationalCharges() {
        return internationalCharges;
    }

    public MegabytesUsage[] getMegabyteBuckets() {
        return megabyteBuckets.toArray(new MegabytesUsage[0 ]);
    }

    public int getMegabytesUsed() {
        return megabytesUsed;
    }

    public MessagesUsage[] getMessageBuckets() {
        return messageBuckets.toArray(new MessagesUsage[0 ]);
    }

    public int getMessagesUsed() {
        return messagesUsed;
    }

    /*
     * Rethrows a checked exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
