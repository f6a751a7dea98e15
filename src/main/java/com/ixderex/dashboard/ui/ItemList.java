/*
 * Keeps an ordered list of menu Items, the callback to run when an item is chosen and the selected
 * index. getItems returns a new array on each call. getItem and getItemId throw for positions
 * outside 0 to getCount() minus one.
 */
package com.ixderex.dashboard.ui;

import android.os.Handler;

import java.util.ArrayList;

public class ItemList {

	private ArrayList<Item> items = new ArrayList<Item>();
	private Handler.Callback itemCallback;
	/**
	 * Defaults to the first position and is never checked against the list size, so an empty list
	 * still reports 0.
	 */
	private int selectedIndex = 0;
	
	public ItemList() {
		
	}
	
	public void addItem(Item item) {
		items.add(item);
	}
		
	public Item getItem(int position) {
		return items.get(position);
	}
		
	public Handler.Callback getItemCallback() {
		return itemCallback;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getItemId(int position) {
		return getItem(position).getId();
	}
	
	public Item[] getItems() {
		return items.toArray(new Item[items.size()]);
	}
	
	public void setItemCallback(Handler.Callback cb) {
		itemCallback = cb;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public int getCount() {
		return items.size();
	}
}
