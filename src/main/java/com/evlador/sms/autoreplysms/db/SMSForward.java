/*
 * Data access for the smsforward table, which stores message texts with a notifyStatus flag.
 * open() sets the database that every query method uses, so it must be called first, and close()
 * releases it. Apostrophes in message text are turned into '#' on insert, update and lookup alike,
 * which keeps stored and searched text in one form.
 */
package com.evlador.sms.autoreplysms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SMSForward {

	public static final String KEY_ROWID = "_id";// 0
	public static final String KEY_MESSAGE = "message";// 1
	public static final String KEY_STATUS = "notifyStatus";

	/**
	 * Database table
	 */
	private static final String DB_TABLE = "smsforward";
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private Context context;

	public SMSForward(Context context) {
		this.context = context;
	}

	public SMSForward open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insertsms(String message, int status) {
		if (message.contains("'")) {			
			message = message.replaceAll("'", "#");
		}
		ContentValues initialValues = createContentValues(message, status);
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(DB_TABLE, null, initialValues);
	}

	public boolean deletesms(long id) {
		return db.delete(DB_TABLE, KEY_ROWID + "=" + id, null) > 0;
	}

	public boolean updatesms(int rowId, String keyword, int status) {
		if (keyword.contains("'")) {			
			keyword = keyword.replaceAll("'", "#");
		}
		ContentValues args = createContentValues(rowId, keyword, status);
		// Returns true when at least one row with this id changed.
		int result = db.update(DB_TABLE, args, KEY_ROWID + "=" + rowId, null);
		return result > 0;
	}

	public Cursor fetchAllsmsexcept(int rowId) {
		// Returns every row except the given id; an id that matches no row returns the whole
		// table.
		return db.query(DB_TABLE, new String[] { KEY_ROWID, KEY_MESSAGE, KEY_STATUS }, KEY_ROWID + " !=" + rowId, null, null, null, null);
	}

	public Cursor fetchAllsms() {
		return db.query(DB_TABLE, new String[] { KEY_ROWID, KEY_MESSAGE, KEY_STATUS }, null, null, null, null, null);

	}

	public boolean checkifmessageexists(String message) throws SQLException {
		if (message.contains("'")) {			
			message = message.replaceAll("'", "#");
		}
		// Case-insensitive exact match: "Call me" matches a stored "call me". The cursor is closed
		// before either return.
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_ROWID }, KEY_MESSAGE + " " + "= ? COLLATE NOCASE", new String[] { message }, null,
				null, null, null);
		if (mCursor.moveToFirst()) {
			mCursor.close();
			return true;
		}
		mCursor.close();
		return false;
	}

	public Cursor getmatchingsms(String keyword) throws SQLException {
		if (keyword.contains("'")) {			
			keyword = keyword.replaceAll("'", "#");
		}
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_ROWID, KEY_MESSAGE }, KEY_MESSAGE + " " + "= ? COLLATE NOCASE",
				new String[] { keyword }, null, null, null, null);
		// On a match, the cursor, positioned on its first row, is handed to the caller to close;
		// otherwise it is closed here and null is returned.
		if (mCursor.moveToFirst()) {
			return mCursor;
		}
		mCursor.close();
		return null;
	}

	private ContentValues createContentValues(String keyword, int status) {
		ContentValues values = new ContentValues();
		// The keyword parameter fills the message column.
		values.put(KEY_MESSAGE, keyword);
		values.put(KEY_STATUS, status);
		return values;
	}

	private ContentValues createContentValues(int id, String keyword, int status) {
		ContentValues values = new ContentValues();
		values.put(KEY_STATUS, id);
		values.put(KEY_MESSAGE, keyword);
		values.put(KEY_STATUS, status);
		return values;
	}
}
