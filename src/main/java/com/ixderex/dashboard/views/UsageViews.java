/*
 * Static helpers that append title/amount rows, all inflated from one row layout, to a
 * LinearLayout. Rows are added in iteration order below any existing children. The file also has
 * megabyte, plan-date-range and dollar formatting; UsageFormatter uses formatGigabytes.
 */
package com.ixderex.dashboard.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.billing2.DisplayItem;
import com.ixderex.dashboard.model.usage.BillingAccount;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class UsageViews {

    public static final void addAmountItems(Context context, LinearLayout root, ArrayList<DisplayItem> listItems) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(root, "root");
        Intrinsics.checkNotNullParameter(listItems, "listItems");
        Iterator<DisplayItem> iterator = listItems.iterator();

        while (iterator.hasNext()) {
            DisplayItem item = iterator.next();
            // Inflating with a null parent drops the row's XML layout_* attributes, so addView
            // gives the row LinearLayout's default layout params.
            View view = View.inflate(context, R.layout.redesign_item_amount, null);
            TextView amount = (TextView) view.findViewById(R.id.amount);
            amount.setText(item.getAmount());
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(item.getDescription());
            root.addView(view);
        }

    }

    public static final void addAmountItemsWithDividers(Context context, LinearLayout root, LinkedHashMap<String, String> listItems) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(root, "root");
        Intrinsics.checkNotNullParameter(listItems, "listItems");
        int index = 0;
        // LinkedHashMap keeps insertion order, so rows appear in the order the titles were put in.
        // Because keys are unique, two rows cannot share a title.
        Iterator<Map.Entry<String, String>> iterator = listItems.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String title = entry.getKey();
            String amount = entry.getValue();
            View view = View.inflate(context, R.layout.redesign_item_amount, null);
            // A divider is inflated for every entry but added only between rows: three entries
            // give row, divider, row, divider, row.
            View divider = View.inflate(context, R.layout.divider, null);
            TextView amountTv = (TextView) view.findViewById(R.id.amount);
            amountTv.setText(amount);
            TextView titleTv = (TextView) view.findViewById(R.id.title);
            titleTv.setText(title);
            root.addView(view);
            if (index < listItems.size() - 1) {
                root.addView(divider);
            }

            ++index;
        }

    }

    public static final int toWholeGigabytes(int megabytes) {
        // Integer division truncates: 1536 gives 1 and 1023 gives 0.
        return megabytes / 1024;
    }

    public static final String formatGigabytes(int megabytes) {
        float gigabytes = (float) megabytes / (float) 1024;
        // Always two decimals, using the default locale's separator and DecimalFormat's default
        // HALF_EVEN rounding. For example, 1536 gives "1.50".
        DecimalFormat dec = new DecimalFormat("0.00");
        return dec.format(gigabytes);
    }

    public static final String formatPlanRange(BillingAccount tingUsage) {
        Intrinsics.checkNotNullParameter(tingUsage, "tingUsage");
        // Joins the account's own formatted start and end dates with " - ".
        return tingUsage.formatStartDate() + " - " + tingUsage.formatEndDate();
    }

    public static final String formatDollars(double value) {
        // The pattern's leading space and "$" are literal text, so 3.5 gives " $3.50", with the
        // space included.
        DecimalFormat decimalFormat = new DecimalFormat(" $0.00");
        String formatted = decimalFormat.format(value);
        Intrinsics.checkExpressionValueIsNotNull(formatted, "DecimalFormat(DECIMAL_PATTERN).format(value)");
        return formatted;
    }
}
