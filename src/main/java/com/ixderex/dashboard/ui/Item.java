/*
 * Menu entry with a numeric id, a label, an optional drawable resource id (0 when none) and an
 * enabled flag that stays true unless the boolean constructor is used.
 */
package com.ixderex.dashboard.ui;

public class Item {

	private int icon = 0;
	private int id;
	private String label;
	private boolean enabled = true;
	
	public Item(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public Item(int id, String label, int icon) {
		this.id = id;
		this.label = label;
		this.icon = icon;
	}

	public Item(int id, String label, boolean enabled) {
		this.id = id;
		this.label = label;
		this.enabled = enabled;
	}

	public int getId() {
		return id;
	}
	
	public int getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
