/*
 * Hosts the app's two screens as fragments in the activity's content area. It opens on the order
 * form and switches between the screens from two action-bar items. The first screen and every menu
 * choice go through show, which replaces whatever fragment is shown.
 */
package com.norrilio.goban;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: shows the order form, and switches between it and the customer's orders from the
 * action bar.
 */
public class MainActivity extends FragmentActivity {

	static final int MENU_ORDER = 1;
	static final int MENU_MY_ORDERS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start. After recreation the fragment manager restores the screen that
		// was shown, and this check keeps it instead of resetting to the order form.
		if (savedInstanceState == null) {
			show(new OrderActivity());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ORDER, Menu.NONE, R.string.menu_order).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MENU_MY_ORDERS, Menu.NONE, R.string.menu_my_orders).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ORDER:
			show(new OrderActivity());
			return true;
		case MENU_MY_ORDERS:
			show(new CustomerOrderActivity());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
