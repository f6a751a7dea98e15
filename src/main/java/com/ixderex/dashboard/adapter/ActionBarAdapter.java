/*
 * RecyclerView adapter for the navigation drawer list: position 0 is a header showing the name and
 * email passed to the constructor, and every later position shows one menu entry from the
 * ItemList. View type 0 marks the header and type 1 marks menu rows, and the holder stores that
 * type so binding knows which of its views exist.
 */
package com.ixderex.dashboard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ui.Item;
import com.ixderex.dashboard.ui.ItemList;

public class ActionBarAdapter extends RecyclerView.Adapter<ActionBarAdapter.ActionBarViewHolder> {

    private ItemList menuModel;
    private String name;
    private String email;

    public ActionBarAdapter(ItemList menuModel, String name, String email, int headerPic) {
        this.menuModel = menuModel;
        this.name = name;
        this.email = email;
    }

    /**
     * The header is always the first row, so this depends only on the position.
     */
    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header; for example, a menu of 4 items gives 5 rows.
        return menuModel.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position)? 0 : 1;
    }

    public ItemList getMenu() {
        return menuModel;
    }

    @Override
    public void onBindViewHolder(ActionBarViewHolder holder, int position) {
        if (holder.viewType == 1) {
            // Rows are shifted by one to make room for the header, so position 3 shows menu item
            // 2.
            Item item = menuModel.getItem(position - 1);
            holder.rowText.setText(item.getLabel());
            holder.rowIcon.setImageResource(item.getIcon());
        }
        else {
            // A header holder only has its name and email views looked up, so these are the only
            // fields bound here.
            holder.nameView.setText(name);
            holder.emailView.setText(email);
        }
    }

    @Override
    public ActionBarAdapter.ActionBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.actionbar_item_row, parent, false);
            return new ActionBarAdapter.ActionBarViewHolder(v, viewType);
        }
        else if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.actionbar_header, parent, false);
            return new ActionBarAdapter.ActionBarViewHolder(v, viewType);
        }

        return null;
    }

    public static class ActionBarViewHolder extends RecyclerView.ViewHolder {
        // Menu item
        TextView rowText;
        ImageView rowIcon;
        int viewType;

        // Header stuff
        TextView nameView;
        TextView emailView;

        /**
         * Looks up only the views that belong to the given layout type, leaving the other type's
         * fields null.
         */
        public ActionBarViewHolder(View v, int viewType) {
            super(v);

            if (viewType == 1) {
                rowText = (TextView) v.findViewById(R.id.rowText);
                rowIcon = (ImageView) v.findViewById(R.id.rowIcon);
                this.viewType = 1;
            }
            else {
                nameView = (TextView) v.findViewById(R.id.name);
                emailView = (TextView) v.findViewById(R.id.email);
                ImageView circleView = (ImageView) v.findViewById(R.id.circleView);
                this.viewType = 0;
            }
        }
    }

}
