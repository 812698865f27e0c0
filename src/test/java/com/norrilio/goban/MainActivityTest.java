/*
 * Runs the whole app under Robolectric against a local order service that each setUp starts
 * afresh, so order ids restart at 1 in every test. Tests drive the real views through helpers that
 * click and then drain the main looper. Because AsyncTasks run inline, each click finishes its
 * request, dialog, toast and database write before the next assertion. Statuses set on the service
 * with setStatus are what the orders screen fetches.
 */
package com.norrilio.goban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norrilio.goban.model.CustomerOrder;
import com.norrilio.goban.utility.DatabaseHandler;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import orderservice.OrderWebservice;

/** The app as its host starts it, against the order webservice stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private OrderWebservice service;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		service = OrderWebservice.start();
		// Running AsyncTask work directly on the calling thread makes a click followed by idle
		// finish the whole network round trip, with no background thread to wait for.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains work queued during creation, such as the order form fragment's commit, before
		// tests look up its views.
		idle();
	}

	@After
	public void tearDown() throws Exception {
		service.stop();
	}

	@Test
	public void startsOnTheOrderFormAndSwitchesScreens() {
		assertEquals(activity.getString(R.string.title), activity.getActionBar().getTitle().toString());
		assertTrue(activity.findViewById(R.id.button_submit) != null);

		openMyOrders();
		// A fresh database holds no orders, so the count reads 0.
		assertEquals("0 record", text(R.id.textViewRecordCountItem));

		shadowOf(activity).clickMenuItem(MainActivity.MENU_ORDER);
		idle();
		assertTrue(activity.findViewById(R.id.button_submit) != null);
	}

	@Test
	public void placesAnOrder() {
		fillForm("Ann", "0812345", "Station Road 1");
		pickDate();
		// pickDate chose 15 January 2027 at 9:30. The form writes it as day/abbreviated month/year
		// with seconds.
		assertEquals("15/Jan/2027 09:30:00", text(R.id.editTextPickupDate));
		submit();

		assertEquals(activity.getString(R.string.msg_data_sent), latestDialogTitle());
		List<CustomerOrder> orders = new DatabaseHandler(activity).readCustomerOrder();
		assertEquals(1, orders.size());
		// The service numbers accepted orders from 1, and the app stores that number as the
		// order's id.
		assertEquals("1", orders.get(0).getmID());
		assertEquals("Ann", orders.get(0).getmCustomerName());
		assertEquals("15/Jan/2027 09:30:00", orders.get(0).getmPickupDateTime());
		// The phone number is also kept in the private preferences file "data".
		assertEquals("0812345", activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("phone", ""));
		// A successful send clears the form.
		assertEquals("", text(R.id.editTextCustomerName));
	}

	@Test
	public void orderErrorPaths() throws Exception {
		// the service refuses an order whose date was typed instead of picked
		fillForm("Ann", "0812345", "Station Road 1");
		((EditText) activity.findViewById(R.id.editTextPickupDate)).setText("tomorrow");
		submit();
		assertEquals(activity.getString(R.string.msg_error_happen), latestDialogTitle());

		// a mandatory field left empty: nothing is sent
		fillForm("Ann", "0812345", "");
		// With the pickup address empty, the app's check fails before anything is sent and reports
		// it as a toast, not a dialog.
		submit();
		assertEquals(activity.getString(R.string.msg_error_mandatory), ShadowToast.getTextOfLatestToast());

		// the service does not answer
		fillForm("Ann", "0812345", "Station Road 1");
		pickDate();
		// With the service stopped the request fails, so the app shows the error dialog and stores
		// nothing.
		service.stop();
		submit();
		assertEquals(activity.getString(R.string.msg_error_happen), latestDialogTitle());
		assertEquals(0, new DatabaseHandler(activity).countItem("CustomerOrder"));

		// no network
		goOffline();
		submit();
		assertEquals(activity.getString(R.string.msg_no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followsTheStatusOfPlacedOrders() {
		for (String name : new String[] { "Ann", "Bob", "Cid" }) {
			fillForm(name, "0812345", "Station Road 1");
			pickDate();
			submit();
		}
		// The three submits got ids 1, 2 and 3 in order. Order 3 is left at the service's PENDING.
		service.setStatus("1", "DONE");
		service.setStatus("2", "IN PROGRESS");

		openMyOrders();
		// Opening the screen fetches statuses and reports it in a dialog, and the list is read
		// only after pressing OK.
		assertEquals("3 record", text(R.id.textViewRecordCountItem));
		assertEquals(activity.getString(R.string.msg_status_updated), latestDialogTitle());
		pressOk();
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.linearLayoutCustomerOrder);
		assertEquals(3, list.getChildCount());
		// The list is newest first: Cid (id 3) is row 0 and Ann (id 1) row 2. Order 3 still reads
		// WAIT.
		assertEquals("Status:WAIT | Pick-up date:15/Jan/2027 09:30:00 | Name:Cid | Phone:0812345 | Pick-up place:Station Road 1 | Destination:Airport | Remark:",
				((TextView) list.getChildAt(0)).getText().toString());
		assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith("Status:IN PROGRESS | "));
		assertTrue(((TextView) list.getChildAt(2)).getText().toString().startsWith("Status:DONE | "));

		// the sync button fetches again
		service.setStatus("3", "DONE");
		// The sync picks up order 3's new DONE, which shows in the top row.
		activity.findViewById(R.id.buttonSyncStatus).performClick();
		idle();
		pressOk();
		assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Status:DONE | "));

		// offline, the screen still lists the stored orders
		goOffline();
		// Offline, reopening the screen still builds the list from the database, and no dialog has
		// to be dismissed.
		openMyOrders();
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.linearLayoutCustomerOrder)).getChildCount());
	}

	@Test
	public void ordersScreenWithoutOrdersOrNetwork() {
		openMyOrders();
		// Even with no orders a dialog comes up and is dismissed first. The list then holds a
		// single placeholder row.
		pressOk();
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.linearLayoutCustomerOrder);
		assertEquals(activity.getString(R.string.no_record_yet), ((TextView) list.getChildAt(0)).getText().toString());

		goOffline();
		activity.findViewById(R.id.buttonSyncStatus).performClick();
		assertEquals(activity.getString(R.string.msg_no_connection), ShadowToast.getTextOfLatestToast());
	}

	private void fillForm(String name, String phone, String address) {
		((EditText) activity.findViewById(R.id.editTextCustomerName)).setText(name);
		((EditText) activity.findViewById(R.id.editTextPhone)).setText(phone);
		((EditText) activity.findViewById(R.id.editTextPickupAddress)).setText(address);
		((EditText) activity.findViewById(R.id.editTextDestination)).setText("Airport");
	}

	private void pickDate() {
		// The pickup date field opens a dialog holding a date picker and a time picker. Month 0 is
		// January, and the set button writes the chosen time back into the field.
		activity.findViewById(R.id.timepicker).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2027, 0, 15);
		((TimePicker) picker.findViewById(R.id.time_picker)).setHour(9);
		((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
		picker.findViewById(R.id.date_time_set).performClick();
	}

	private void goOffline() {
		// Clearing the shadow's active network makes getActiveNetworkInfo return null.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void submit() {
		activity.findViewById(R.id.button_submit).performClick();
		idle();
	}

	private void openMyOrders() {
		shadowOf(activity).clickMenuItem(MainActivity.MENU_MY_ORDERS);
		idle();
	}

	private void pressOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String latestDialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs every task queued on the main looper, including results the inline AsyncTasks posted.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
