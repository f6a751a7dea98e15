/*
 * Static helpers that turn BillingAccount figures and raw numbers into display strings: grouped
 * phone numbers, days-left billing text from string and plural resources, and per-feature price
 * and usage lines. Each feature method switches over the three FeatureType cases and throws
 * NoWhenBranchMatchedException on any other value. Megabyte figures are passed to
 * UsageViews.formatGigabytes, so the results show two decimals. No state is kept between calls.
 */
package com.ixderex.dashboard.views;

import android.content.Context;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers.FeatureType;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class UsageFormatter {

    public static final String formatPhoneNumber(String phoneNumber) {
        String return_phone = "";
        // A null number gives an empty string rather than null.
        if (phoneNumber == null) {
            return return_phone;
        } else {
            return_phone = phoneNumber;
            // Optional leading digits, then groups of 3, 3 and 4 digits anchored to the end. For
            // example, "12345678901" gives "1 234 567 8901" and "2345678901" gives "234 567 8901".
            // Input with any non-digit, or with fewer than ten digits, is returned unchanged.
            Pattern valid_phone_pat = Pattern.compile("^(\\d+)?(\\d{3})(\\d{3})(\\d{4})$");
            Matcher matcher = valid_phone_pat.matcher(phoneNumber);
            if (matcher.find()) {
                StringBuilder newNumber = new StringBuilder();
                int i = 1;

                for (int groupCount = matcher.groupCount(); i <= groupCount; ++i) {
                    // Group 1 is null when there are no leading digits; skipping it avoids "null"
                    // in the output and a leading space.
                    if (matcher.group(i) != null) {
                        if (newNumber.length() > 0) {
                            newNumber.append(' ');
                        }

                        newNumber.append(matcher.group(i));
                    }
                }

                return_phone = newNumber.toString();
                Intrinsics.checkExpressionValueIsNotNull(return_phone, "newNumber.toString()");
            }

            return return_phone;
        }
    }

    public static final String billEndingText(Context context, BillingAccount tingUsage) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(tingUsage, "tingUsage");
        String billEnding;
        int days = tingUsage.getDaysUntilEnd();
        // Only 1 and 0 get their own wording. Every other count, including a negative one, goes
        // through the plural resource.
        if (days == 1) {
            billEnding = context.getString(R.string.billEndingTomorrow);
            Intrinsics.checkExpressionValueIsNotNull(billEnding, "context.getString(R.string.billEndingTomorrow)");
        } else if (days == 0) {
            billEnding = context.getString(R.string.billEndingToday);
            Intrinsics.checkExpressionValueIsNotNull(billEnding, "context.getString(R.string.billEndingToday)");
        } else {
            String format = context.getString(R.string.billEnding);
            Intrinsics.checkExpressionValueIsNotNull(format, "context.getString(R.string.billEnding)");
            // getQuantityString uses days both to pick the plural form and as its format argument.
            // The result is then placed into the billEnding format with the default locale.
            String numDays = context.getResources().getQuantityString(R.plurals.numDays, days, days);
            Object[] args = new Object[]{numDays};
            String formatted = String.format(format, Arrays.copyOf(args, args.length));
            Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
            billEnding = formatted;
        }

        return billEnding;
    }

    public static final String formatPricePerUnit(FeatureType featureType, BillingAccount mTingUsagePlan) {
        Intrinsics.checkNotNullParameter(featureType, "featureType");
        Intrinsics.checkNotNullParameter(mTingUsagePlan, "mTingUsagePlan");
        String unitsLabel;
        switch (featureType) {
            case FEATURE_MESSAGES:
                unitsLabel = mTingUsagePlan.getFeatureUnits(FeatureType.FEATURE_MESSAGES) + " msgs";
                break;
            case FEATURE_MEGABYTES:
                // Integer.parseInt throws NumberFormatException if the units string is not a plain
                // integer. For example, "2048" becomes "2.00 GB", so the result reads like "$15
                // per 2.00 GB".
                unitsLabel = UsageViews.formatGigabytes(Integer.parseInt(mTingUsagePlan.getFeatureUnits(FeatureType.FEATURE_MEGABYTES))) + " GB";
                break;
            case FEATURE_MINUTES:
                unitsLabel = mTingUsagePlan.getFeatureUnits(FeatureType.FEATURE_MINUTES) + " mins";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        String price;
        switch (featureType) {
            case FEATURE_MESSAGES:
                // Each case asks for the charge of its own feature type, and formatPrice rounds
                // that charge to whole dollars.
                price = formatPrice(mTingUsagePlan.computeFeatureCharge(FeatureType.FEATURE_MESSAGES));
                break;
            case FEATURE_MEGABYTES:
                price = formatPrice(mTingUsagePlan.computeFeatureCharge(FeatureType.FEATURE_MEGABYTES));
                break;
            case FEATURE_MINUTES:
                price = formatPrice(mTingUsagePlan.computeFeatureCharge(FeatureType.FEATURE_MINUTES));
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return price + " per " + unitsLabel;
    }

    public static final String formatPrice(double value) {
        // roundToInt sends ties toward positive infinity and drops cents: 12.5 gives "$13" and
        // 12.49 gives "$12". It throws on NaN.
        return "$" + MathKt.roundToInt(value);
    }

    public static final double toRoundedGigabytes(int megabytes) {
        double result = 0.0;

        try {
            String DECIMAL_FORMAT = "%.1f";
            // Divides as floats and keeps one decimal: 1536 gives 1.5 and 1000 gives 1.0.
            Object[] args = new Object[]{Float.valueOf((float) megabytes / (float) 1024)};
            // Locale.US forces a dot as the decimal separator so parseDouble can read it back. If
            // parsing still fails, the result stays 0.0.
            String formatted = String.format(Locale.US, DECIMAL_FORMAT, Arrays.copyOf(args, args.length));
            Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
            result = Double.parseDouble(formatted);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    public static final String formatUsageDescription(Context context, FeatureType featureType, BillingAccount mTingUsagePlan) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureType, "featureType");
        Intrinsics.checkNotNullParameter(mTingUsagePlan, "mTingUsagePlan");
        String label;
        switch (featureType) {
            case FEATURE_MESSAGES:
                label = "messages sent";
                break;
            case FEATURE_MEGABYTES:
                label = "GB used";
                break;
            case FEATURE_MINUTES:
                label = "minutes used";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        String usedText;
        switch (featureType) {
            case FEATURE_MESSAGES:
                usedText = String.valueOf(mTingUsagePlan.getFeatureUsed(featureType));
                break;
            case FEATURE_MEGABYTES:
                // Megabytes are shown as gigabytes, so 1536 used gives "1.50 GB used". Messages
                // and minutes are shown as raw counts, such as "3 messages sent".
                usedText = UsageViews.formatGigabytes(mTingUsagePlan.getFeatureUsed(FeatureType.FEATURE_MEGABYTES));
                break;
            case FEATURE_MINUTES:
                usedText = String.valueOf(mTingUsagePlan.getFeatureUsed(featureType));
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // An unlimited feature shows the unlimited string in place of any usage figure, even
        // though usedText has already been built.
        return mTingUsagePlan.isUnlimitedFor(featureType) ? context.getString(R.string.unlimited) : usedText + ' ' + label;
    }

    public static final String defaultOverageRate() {
        // A fixed string that does not depend on any account data.
        return "$5 per GB";
    }
}
