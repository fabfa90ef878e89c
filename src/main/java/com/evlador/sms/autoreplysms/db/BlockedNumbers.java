/*
 * Data access for the blocklist table: open() builds a DatabaseHelper and a writable database that
 * every query method then uses, so open() must run before any of them and close() after. Rows hold
 * a country code and a number, inserted together but looked up by the number alone.
 */
package com.evlador.sms.autoreplysms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BlockedNumbers {
	private static final String KEY_ROW_ID = "_id";// 0
	private static final String KEY_CC = "country_code";// 1
	private static final String KEY_NUMBER = "number";// 2

	private static final String DB_TABLE = "blocklist";

	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private Context context;

	public BlockedNumbers(Context context) {
		this.context = context;
	}

	public BlockedNumbers open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	// Insert Query
	public long numberToBlock(String cc, String number) {
		// Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
		ContentValues cvInitialValues = createValues(cc, number);
		return db.insert(DB_TABLE, null, cvInitialValues);
	}

	// Delete Query
	public boolean deleteNumber(int rowId) {
		return db.delete(DB_TABLE, KEY_ROW_ID + "=" + rowId, null) > 0;
	}

	// Fetch all blocked numbers
	public Cursor fetchAllBlockedNumbers() {

		// Columns come back at cursor indices 0, 1 and 2 in the order listed, with the highest _id
		// first.
		return db.query(DB_TABLE, new String[] { KEY_ROW_ID, KEY_CC, KEY_NUMBER }, null, null, null, null, KEY_ROW_ID + " DESC");
	}

	public boolean checkIfNumberExists(String number)
	{
		// The country code plays no part here: the same number stored under two codes counts as
		// existing, and the cursor is closed on both branches before returning.
		Cursor c = db.query(true, DB_TABLE, new String[] { KEY_ROW_ID },
				KEY_NUMBER + "=?", new String[] { String.valueOf(number) }, null, null, null, null);

		if (c.moveToFirst()) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}
	/**
	 * Creates a values collection with the provided cc
	 */
	private ContentValues createValues(String cc, String number) {
		ContentValues values = new ContentValues();
		values.put(KEY_CC, cc);
		values.put(KEY_NUMBER, number);
		return values;
	}
}
