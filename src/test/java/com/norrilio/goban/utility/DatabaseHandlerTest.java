/*
 * Checks DatabaseHandler on the Robolectric application context. It tests which orders
 * readStatusOrder picks for syncing, and that an update or delete naming an unknown id changes
 * nothing.
 */
package com.norrilio.goban.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norrilio.goban.model.CustomerOrder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	@Test
	public void onlyOpenOrdersAreSynced() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// null leaves an order at the status it was added with, and the other values overwrite it.
		// Orders 1 to 4 (default, empty, PENDING, IN PROGRESS) come back newest first, while 5
		// (DONE) and 6 (CANCELLED) are left out.
		String[] statuses = { null, "", "PENDING", "IN PROGRESS", "DONE", "CANCELLED" };
		for (int i = 0; i < statuses.length; i++) {
			String id = String.valueOf(i + 1);
			db.addCustomerOrder(new CustomerOrder(id, "Ann", "0812345", "Station Road 1", "Airport", "15/Jan/2027 09:30:00", ""));
			if (statuses[i] != null) {
				db.updateCustomerOrder(new CustomerOrder(id, statuses[i]));
			}
		}
		List<String> open = new ArrayList<String>();
		for (CustomerOrder order : db.readStatusOrder()) {
			open.add(order.getmID());
		}
		assertEquals(List.of("4", "3", "2", "1"), open);
	}

	@Test
	public void unknownIdIsNeitherUpdatedNorDeleted() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.addCustomerOrder(new CustomerOrder("1", "Ann", "0812345", "Station Road 1", "Airport", "15/Jan/2027 09:30:00", ""));
		// Both calls report false when no row has id 9, and the one stored order keeps its initial
		// WAIT status.
		assertFalse(db.updateCustomerOrder(new CustomerOrder("9", "DONE")));
		assertFalse(db.delete("9", "CustomerOrder"));
		assertEquals(1, db.countItem("CustomerOrder"));
		assertEquals("WAIT", db.readCustomerOrder().get(0).getmStatus());
	}
}
