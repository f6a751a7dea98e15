/*
 * ArrayAdapter for an app menu spinner built from an Item array. The closed view shows the
 * selected label, optionally tinted, and the drop-down rows mark disabled items with grey text and
 * visible separators. Enabled state comes from each Item, and areAllItemsEnabled tells the widget
 * to ask about every position.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ui.Item;

public class MenuAdapter extends ArrayAdapter<Item> {
    private final Context context;
    private final Item[] items;
    private boolean tintEnabled = true;

    public MenuAdapter(Context context, Item[] items) {
        super(context, R.layout.app_menu, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Builds a new row from the layout on every call, sets its title label, and attaches it to the
     * parent only for layout parameters.
     */
    private View inflateItem(int id, int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(id, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.mnuNavTitle);
        textView.setText(items[position].getLabel());

        return rowView;
    }

    @Override
    public Item getItem(int position) {
        return items[position];
    }

    /**
     * Linear scan that returns the first index with a matching id, or -1 when none matches.
     */
    public int findPositionById(int id) {
        for(int i = 0; i < items.length; ++i) {
            if (items[i].getId() == id) {
                return i;
            }
        }

        return -1;
    }

    public void setTintEnabled(boolean value) {
        tintEnabled = value;
    }

    /**
     * Disabled entries get the disabled colour and both separators shown. Enabled rows keep
     * whatever the layout defines.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = inflateItem(R.layout.app_menu_item, position, convertView, parent);

        if (!isEnabled(position)) {
            TextView tv = (TextView) view.findViewById(R.id.mnuNavTitle);
            tv.setTextColor(ContextCompat.getColor(context, R.color.item_disabled));
            view.findViewById(R.id.mnuSeparatorTop).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mnuSeparatorBottom).setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Returning false makes list widgets call isEnabled for each position instead of treating
     * every row as selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items[position].isEnabled();
    }

    /**
     * When tintEnabled is false, the text keeps the colour set in the app_menu layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflateItem(R.layout.app_menu, position, convertView, parent);
        if (tintEnabled) {
            TextView tv = (TextView) view.findViewById(R.id.mnuNavTitle);
            tv.setTextColor(ContextCompat.getColor(context, R.color.actionbar_text));
        }

        return view;
    }
}
