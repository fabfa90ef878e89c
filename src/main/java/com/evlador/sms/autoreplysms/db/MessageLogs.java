/*
 * Data access for the messagelogs table, a log of message text, sender and a date stored as text.
 * open() must run before the insert, delete and query methods, since it sets the database they all
 * use; close() releases the helper. The two fetch-all reads sort by the text date column
 * descending, so the order follows string comparison of whatever date format callers store.
 */
package com.evlador.sms.autoreplysms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageLogs {

	public static final String KEY_ROWID = "_id";// 0
	public static final String KEY_MESSAGE = "message";// 1
	public static final String KEY_SENDER = "sender";// 2
	public static final String KEY_SCHEDULED_DATE = "scheduled_date";// 3

	/**
	 * Database table
	 */
	private static final String DB_TABLE = "messagelogs";
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private Context context;

	public MessageLogs(Context context) {
		this.context = context;
	}

	public MessageLogs open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long createMessageLog(String message, String sender, String date) {
		ContentValues initialValues = createContentValues(message, sender, date);
		return db.insert(DB_TABLE, null, initialValues);
	}

	public boolean deleteallMessages() {
		// A null where clause deletes every row; the method returns false when the table was
		// already empty.
		return db.delete(DB_TABLE, null, null) > 0;
	}

	public Cursor fetchAllMessagesLogs() {

		return db.query(DB_TABLE, new String[] { KEY_ROWID, KEY_MESSAGE, KEY_SENDER, KEY_SCHEDULED_DATE }, null, null, null, null, KEY_SCHEDULED_DATE
				+ " DESC");
	}
	
	/**
	 * Runs the same query as fetchAllMessagesLogs. The cursor is left on its first row when any
	 * rows exist, and the caller owns it and must close it.
	 */
	public Cursor fetchlatestrecord() {
		 Cursor c=db.query(DB_TABLE, new String[] { KEY_ROWID, KEY_MESSAGE, KEY_SENDER, KEY_SCHEDULED_DATE }, null, null, null, null, KEY_SCHEDULED_DATE
					+ " DESC");
		if(c!=null&& c.getCount()>0)
		{
			c.moveToPosition(0);
		}
		 return c;
	}

	/**
	 * The date is compared against a text column, so SQLite's type affinity decides the match.
	 */
	public Cursor fetchMessagebydate(long date) throws SQLException {

		String query = "select * from messagelogs where " + KEY_SCHEDULED_DATE + " >= " + date;
		Cursor mCursor = db.rawQuery(query, null);
		// moveToFirst returns false when nothing matches, and that result is ignored here, so
		// callers must check the cursor themselves.
		if (mCursor != null) {
			mCursor.moveToFirst(); // point to the first query match
		}
		return mCursor;
	}

	/**
	 * Creates a values collection with the provided message, sender and date
	 * 
	 * @param message
	 * @param sender
	 * @param date
	 */
	private ContentValues createContentValues(String message, String sender, String date) {
		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGE, message);
		values.put(KEY_SENDER, sender);
		values.put(KEY_SCHEDULED_DATE, date);
		return values;
	}
}
