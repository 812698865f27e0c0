/*
 * Keeps customer orders in a local SQLite table named CustomerOrder, through Android's
 * SQLiteOpenHelper. onCreate builds the table on first open, and onUpgrade drops and rebuilds it
 * when DATABASE_VERSION rises. Every data method opens the database itself, runs one statement,
 * then closes its cursor and the database before returning, so no connection is held between
 * calls. Orders are inserted without a status and get one later through updateCustomerOrder, and
 * both read methods return rows with the highest id first.
 */
package com.norrilio.goban.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrilio.goban.model.CustomerOrder;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	protected static final String DATABASE_NAME = "db_goban";
	/**
	 * Raising this makes onUpgrade run on existing installs, which deletes every stored order.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        /* Create Customer Order table */
        String sql = "CREATE TABLE CustomerOrder ( id INTEGER PRIMARY KEY, customername TEXT, phonenumber TEXT, pickupaddress TEXT, destinationaddress TEXT, status TEXT, pickupdatetime TEXT,remark TEXT ) ";
        // id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid; status has no default, so rows
        // added by addCustomerOrder hold NULL status until updated.
        db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old table goes with all its rows; onCreate then recreates it empty.
        String sql = "DROP TABLE IF EXISTS CustomerOrder";
        db.execSQL(sql);
        onCreate(db);
	}
    public boolean addCustomerOrder(CustomerOrder order){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The string ID is stored under INTEGER affinity, so "42" becomes the integer 42; a null
        // ID lets SQLite assign the next rowid.
        values.put("id", order.getmID() );
        values.put("customername", order.getmCustomerName());
        values.put("phonenumber", order.getmPhoneNumber());
        values.put("pickupaddress", order.getmPickupAddress());
        values.put("destinationaddress", order.getmDestinationAddress());
        values.put("pickupdatetime",order.getmPickupDateTime());
        values.put("remark", order.getmRemark());

        // insert returns the new row ID, or -1 when the insert fails, such as on a duplicate id,
        // which gives false here.
        boolean createSuccessful = db.insert("CustomerOrder", null, values) > 0;
        db.close();
        return createSuccessful;
    }
    public List<CustomerOrder> readCustomerOrder() {
        List<CustomerOrder> recordsList = new ArrayList<CustomerOrder>();
        // Columns are looked up by name below, so the column order of SELECT * does not matter.
        String sql = "SELECT * FROM CustomerOrder ORDER BY id desc ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                CustomerOrder mOrder = new CustomerOrder();
                // getString on the integer id column returns its text form, e.g. 42 becomes "42".
                mOrder.setmID(cursor.getString(cursor.getColumnIndex("id")));
                mOrder.setmCustomerName(cursor.getString(cursor.getColumnIndex("customername")));
                mOrder.setmPhoneNumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
                mOrder.setmPickupAddress(cursor.getString(cursor.getColumnIndex("pickupaddress")));
                mOrder.setmDestinationAddress(cursor.getString(cursor.getColumnIndex("destinationaddress")));
                mOrder.setmPickupDateTime(cursor.getString(cursor.getColumnIndex("pickupdatetime")));
                mOrder.setmRemark(cursor.getString(cursor.getColumnIndex("remark")));
                // A NULL status column comes back as null, which getmStatus then reports as
                // "WAIT".
                mOrder.setmStatus(cursor.getString(cursor.getColumnIndex("status")));
                recordsList.add(mOrder);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return recordsList;
    }
    public List<CustomerOrder> readStatusOrder() {
        List<CustomerOrder> recordsList = new ArrayList<CustomerOrder>();
        // Selects orders that are still open: no status yet (NULL or empty), PENDING or IN
        // PROGRESS. Only id is fetched, so the returned orders carry just an ID and their other
        // getters return null.
        String sql = "SELECT id FROM CustomerOrder WHERE status is null or status='' or status='PENDING' or status='IN PROGRESS' ORDER BY id desc ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                CustomerOrder mOrder = new CustomerOrder();
                mOrder.setmID(cursor.getString(cursor.getColumnIndex("id")));
                recordsList.add(mOrder);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return recordsList;
    }
    public int countItem(String tablename){
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT * FROM " + tablename;
        Cursor c = db.rawQuery(sql, null);
        // The count comes from fetching every row and taking the cursor's size; an empty table
        // gives 0.
        int recordCount = c.getCount();
        c.close();
        db.close();
        return recordCount;
    }
    public boolean updateCustomerOrder(CustomerOrder order) {
        ContentValues values = new ContentValues();
        // Only the status column is written; an order with null status is stored as "WAIT" through
        // getmStatus.
        values.put("status", order.getmStatus());
        String where = "id = ?";
        String[] whereArgs = { order.getmID() };
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed, so an id with no matching row gives false.
        boolean updateSuccessful = db.update("CustomerOrder", values, where, whereArgs) > 0;
        db.close();
        return updateSuccessful;
    }
    public boolean delete(String id, String tablename) {
        SQLiteDatabase db = getWritableDatabase();
        // The named table must have an id column; false means no row matched.
        boolean deleteSuccessful = db.delete(tablename, "id = ?", new String[] { id }) > 0;
        db.close();
        return deleteSuccessful;
    }


}
