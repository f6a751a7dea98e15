/*
 * Builds ItemList menus for main navigation and for picking a subscription, each paired with a
 * Handler.Callback that acts on the chosen entry. The callbacks read the chosen item id from
 * Message.arg1, so whatever sends the selection must put the item id there. Depending on the host
 * activity, navigation either swaps a fragment in place or starts another activity.
 */
package com.ixderex.dashboard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixderex.dashboard.ContactActivity;
import com.ixderex.dashboard.DevicesActivity;
import com.ixderex.dashboard.ManageAlertsActivity;
import com.ixderex.dashboard.R;
import com.ixderex.dashboard.UsageDetailActivity;
import com.ixderex.dashboard.billing3.BillingFragment;
import com.ixderex.dashboard.usage.UsageFragment;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;

public class NavigationMenus {
	public static ItemList  buildNavigationMenu(final Activity activity) {
		final ItemList menu = new ItemList();
		// The callback below switches on these ids, not on list positions, so leaving out alerts
		// leaves a gap in the ids without shifting the others.
		menu.addItem(new Item(0, activity.getString(R.string.navigation_dashboard), R.drawable.ic_usage));
		menu.addItem(new Item(1, activity.getString(R.string.navigation_devices), R.drawable.phone_light));
		menu.addItem(new Item(2, activity.getString(R.string.navigation_billing), R.drawable.ic_billing));

		// Alerts are added only when isNgEnabled returns false; otherwise the menu has four items,
		// with ids 0, 1, 2 and 4.
		if (!AccountManager.isNgEnabled()) {
        	menu.addItem(new Item(3, activity.getString(R.string.navigation_alerts), R.drawable.ic_action_alarms));
        }

		menu.addItem(new Item(4, activity.getString(R.string.navigation_support), R.drawable.ic_menu_call));
		menu.setItemCallback(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Intent intent;
				
				switch(msg.arg1) {
				case 0: // dashboard
					// When the host is already the fragment-hosting activity, the usage screen
					// replaces the current fragment; from any other activity that activity is
					// started instead.
					if (activity instanceof MyTingActivity) {						
						replaceFragment(new UsageFragment(), R.id.fragment_container, (AppCompatActivity) activity);
					} else {
						intent = new Intent(activity, MyTingActivity.class);
						activity.startActivity(intent);
					}
					break;
				case 3: // alerts
					intent = new Intent(activity, ManageAlertsActivity.class);
					activity.startActivity(intent);
					break;
				case 4: // contact
					intent = new Intent(activity, ContactActivity.class);
					activity.startActivity(intent);
					break;
				case 2: // billing
					if (activity instanceof MyTingActivity) {
						replaceFragment(new BillingFragment(), R.id.fragment_container, (AppCompatActivity) activity);
					} else {
						intent = new Intent(activity, MyTingActivity.class);
						// Unlike the dashboard case, this start carries the BILLING entry point as
						// an extra.
						intent.putExtra("ENTRY_POINT", MyTingActivity.EntryPoint.BILLING);
						activity.startActivity(intent);
					}
					break;
				case 1: // devices
					intent = new Intent(activity, DevicesActivity.class);
					activity.startActivity(intent);
					break;
				// Any other id, including ones this menu never adds, falls back to starting the
				// fragment-hosting activity.
				default:
					intent = new Intent(activity, MyTingActivity.class);
					activity.startActivity(intent);
					break;
				
				}
				return true;
			}

		});
		return menu;
	}
	
	/**
	 * Same as buildSubscriptionMenu with no header item.
	 */
	public static ItemList buildUsageMenu(final Activity activity, SubscriptionList subList, final int selectedId) {
		return buildSubscriptionMenu(activity, subList, selectedId, null);
	}
	
	public static ItemList buildSubscriptionMenu(final Activity activity, SubscriptionList subList, final int selectedId, Item headerItem) {
		
		Subscription[] subscriptions = subList.toArray();
		ItemList menuItems = new ItemList();
		
		if (headerItem != null)
			menuItems.addItem(headerItem);		
		
		menuItems.setItemCallback(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Choosing the subscription already shown does nothing; any other id opens its
				// usage detail screen.
				if (selectedId != msg.arg1) {
					Intent intent = new Intent(activity, UsageDetailActivity.class);
					intent.putExtra("subscriptionId", msg.arg1);
					activity.startActivity(intent);
				}
				return true;
			}

		});
		
		for (Subscription subscription : subscriptions) {
			String label;
			// A nickname is used instead of the formatted number whenever it is non-null, even if
			// it is empty, since only null is tested.
			if (subscription.getNickname() != null) {
				label = subscription.getNickname();				
			} else {
				label = AccountManager.formatPhoneNumber(subscription.getMdn());
			}
			
			int icon;
			if (subscription.isVoice())
				icon = R.drawable.phone_light;
			else
				icon = R.drawable.data_device_light;

			menuItems.addItem(new Item(subscription.getSubscriptionId(), label, icon));

			// The index is the position just added, so it counts the header: with a header and the
			// selected subscription second, the index is 2.
			if (selectedId == subscription.getSubscriptionId())
				menuItems.setSelectedIndex(menuItems.getCount() - 1);
		}
		
		return menuItems;
	}

	public static void replaceFragment(Fragment addFragment, int containerId, AppCompatActivity activity) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		// replace Fragment
		ft.replace(containerId, addFragment);
		// Adding to the back stack lets Back restore the previous fragment; commit schedules the
		// transaction instead of running it at once.
		ft.addToBackStack("");
		ft.commit();
		
	}	

	
}
