/*
 * Describes one tab: a title, an id, an extra int, and a factory that creates the tab's fragment
 * on first request and caches it. Only the title, id and extra are written to a Parcel. An
 * instance rebuilt from a parcel has no factory and no fragment, so its getFragment returns null.
 */
package com.ixderex.dashboard.ui;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

public class TabSpec implements Parcelable {
	private final CharSequence title;
	private final int extra;
	private final int id;
	private Fragment fragment = null;
	private FragmentFactory fragmentFactory;

	public TabSpec(CharSequence title, int id, int extra, FragmentFactory factory) {
		this.title = title;
		this.id = id;
		this.extra = extra;
		this.fragmentFactory = factory;
	}

	/**
	 * The position matters only on the first call that creates the fragment; later calls return
	 * the cached one whatever position is passed.
	 */
	public Fragment getFragment(int position) {
		if (this.fragment != null)
			return fragment;
		if (fragmentFactory != null) {
				fragment = fragmentFactory.createFragment(position);
		}
		
		return fragment;
	}
	
	public int getId() {
		return this.id;
	}
	
	public CharSequence getTitle() {
		return this.title;
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Writes must follow the order the Parcel constructor reads them: title, id, then extra. A
		// null title throws here on toString.
		dest.writeString(title.toString());
		dest.writeInt(id);
		dest.writeInt(extra);
	}

	public static final Creator<TabSpec> CREATOR = new Creator<TabSpec>() {

		@Override
		public TabSpec createFromParcel(Parcel source) {
			return new TabSpec(source);
		}

		@Override
		public TabSpec[] newArray(int size) {
			return new TabSpec[size];
		}

	};

	protected TabSpec(Parcel parcel) {
		title = parcel.readString();
		id = parcel.readInt();
		extra = parcel.readInt();
	}
	
	
	
}
