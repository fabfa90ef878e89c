/*
 * Data access for messagetemplate rows, each a keyword, a reply template and a notifyStatus flag
 * where 1 marks the template enabled. open() must run first to set the shared database, and
 * close() releases it. Each write and lookup that takes a keyword turns apostrophes into '#', so
 * stored keywords and search terms stay in the same form; a lookup that skipped that step would
 * miss keywords that contained an apostrophe. Lookups come in an exact, case-insensitive form and
 * in a substring LIKE form, and they return a template string, a boolean or a cursor.
 */
package com.evlador.sms.autoreplysms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageTemplate {

	public static final String KEY_ROWID = "_id";// 0
	public static final String KEY_KEYWORD = "keyword";// 1
	public static final String KEY_TEMPLATE = "msg_template";// 2
	public static final String KEY_STATUS = "notifyStatus";

	/**
	 * Database table
	 */
	private static final String DB_TABLE = "messagetemplate";
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private Context context;

	public MessageTemplate(Context context) {
		this.context = context;

	}

	public MessageTemplate open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insertTemplate(String keyword, String template, int keynotifystatus) {
		// For example, the keyword "don't" is stored as "don#t".
		if (keyword.contains("'")) {			
			keyword = keyword.replaceAll("'", "#");
		}
		ContentValues initialValues = createContentValues(keyword, template, keynotifystatus);
		return db.insert(DB_TABLE, null, initialValues);
	}

	public Cursor fetchAllTemplates() {
		return db.query(DB_TABLE, new String[] { KEY_ROWID, KEY_KEYWORD, KEY_TEMPLATE, KEY_STATUS }, null, null, null, null, null);
	}

	public Cursor fetchAllTemplatesNotifyenabled() {
		return db.query(DB_TABLE, new String[] { KEY_ROWID, KEY_KEYWORD, KEY_TEMPLATE, KEY_STATUS }, KEY_STATUS + " = " + 1, null, null, null, null);
	}

	public boolean updateTemplate(int rowId, String keyword, String template, int status) {
		if (keyword.contains("'")) {			
			keyword = keyword.replaceAll("'", "#");
		}
		// The values include _id itself, set to the same rowId the where clause selects, so the
		// row keeps its id; the method returns true when at least one row changed.
		ContentValues args = createContentValues(rowId, keyword, template, status);
		int result = db.update(DB_TABLE, args, KEY_ROWID + "=" + rowId, null);
		return result > 0;
	}

	public boolean updateTemplatestatus(int rowId, int status) {
		ContentValues args = new ContentValues();
		args.put(KEY_ROWID, rowId);
		args.put(KEY_STATUS, status);
		int result = db.update(DB_TABLE, args, KEY_ROWID + "=" + rowId, null);
		return result > 0;
	}

	public boolean deleteTemplate(long id) {
		return db.delete(DB_TABLE, KEY_ROWID + "=" + id, null) > 0;
	}

	public Cursor fetchAllKeywords() {
		return db.query(DB_TABLE, new String[] { KEY_KEYWORD }, null, null, null, null, null);
	}

	/**
	 * Substring match: keyword "hi" also finds a template keyed "this". Returns "" when nothing
	 * enabled matches.
	 */
	public String fetchtemplate(String keyword) throws SQLException {
		keyword = keyword.replaceAll("'", "#");

		// With % on both sides this is a substring search, and any % or _ inside the keyword also
		// acts as a wildcard; only the first row's template is returned even when several rows
		// match.
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_TEMPLATE, KEY_STATUS }, KEY_KEYWORD + " " + "LIKE ?" + " and "
				+ KEY_STATUS + "=" + 1, new String[] { "%" + keyword + "%" }, null, null, null, null);
		String smstemplate = "";
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				smstemplate = mCursor.getString(0);
			}
			mCursor.close();
		}
		return smstemplate;
	}
	
	public String fetchmatchingtemplate(String keyword) throws SQLException {
		keyword = keyword.replaceAll("'", "#");

		// Exact match ignoring case: "Hello" finds a row keyed "hello", but only if its
		// notifyStatus is 1. Otherwise the method returns "".
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_TEMPLATE, KEY_STATUS }, KEY_KEYWORD + " " + "= ? COLLATE NOCASE" + " and "
				+ KEY_STATUS + "=" + 1, new String[] { String.valueOf(keyword) }, null, null, null, null);
		String smstemplate = "";
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				smstemplate = mCursor.getString(0);
			}
			mCursor.close();
		}
		return smstemplate;
	}
	
	public Cursor getTemplate(String keyword) throws SQLException {
		keyword = keyword.replaceAll("'", "#");

		// Uses the same filter as fetchtemplate but returns the cursor, moved to its first row if
		// there is one; the caller must check for an empty result and close the cursor.
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_TEMPLATE, KEY_STATUS }, KEY_KEYWORD + " " + "LIKE ? COLLATE NOCASE" + " and "
				+ KEY_STATUS + "=" + 1, new String[] { "%" + keyword + "%" }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst(); // point to the first query match
		}
		return mCursor;
	}

	public boolean checkiftemplateexists(String keyword) throws SQLException {
		if (keyword.contains("'")) {
		
			keyword = keyword.replaceAll("'", "#");
		}
		// Unlike the fetch methods, this check ignores notifyStatus, so a disabled template still
		// counts as existing.
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_TEMPLATE }, KEY_KEYWORD + " " + "= ? COLLATE NOCASE", new String[] { keyword }, null, null,
				null, null);
		if (mCursor.moveToFirst()) {
			mCursor.close();
			return true;
		}
		mCursor.close();
		return false;
	}

	public boolean checkiftemplateexistslike(String keyword) {
		if (keyword.contains("'")) {			
			// trim() runs only inside this branch, so surrounding spaces are kept when the keyword
			// has no apostrophe.
			keyword = keyword.replaceAll("'", "#").trim();
			
		}
		// Substring test across all rows regardless of status: the keyword "hi" reports true when
		// "this" is stored.
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_TEMPLATE }, KEY_KEYWORD + " " + "LIKE ? COLLATE NOCASE", new String[] { "%" + keyword + "%" }, null,
				null, null, null);
		if (mCursor.moveToFirst()) {
			mCursor.close();
			return true;
		}
		mCursor.close();
		return false;
	}

	public Cursor getmatchingtemplate(String keyword) {
		if (keyword.contains("'")) {			
			keyword = keyword.replaceAll("'", "#").trim();
			
		}
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_ROWID, KEY_KEYWORD }, KEY_KEYWORD + " " + "= ? COLLATE NOCASE", new String[] { keyword },
				null, null, null, null);
		// On a match, the open cursor, positioned on its first row, goes to the caller, who must
		// close it; with no match the cursor is closed here and null is returned.
		if (mCursor.moveToFirst()) {
			return mCursor;
		}
		mCursor.close();
		return null;
	}

	/**
	 * Creates a values collection with the provided keyword, template and status
	 * 
	 * @param keyword
	 * @param template
	 * @param keynotifystatus
	 */
	private ContentValues createContentValues(String keyword, String template, int keynotifystatus) {
		ContentValues values = new ContentValues();
		values.put(KEY_KEYWORD, keyword);
		values.put(KEY_TEMPLATE, template);
		values.put(KEY_STATUS, keynotifystatus);
		return values;
	}

	/**
	 * Creates a values collection with the provided id, keyword, template and status
	 * 
	 * @param id
	 * @param keyword
	 * @param template
	 * @param keynotifystatus
	 */
	private ContentValues createContentValues(int id, String keyword, String template, int keynotifystatus) {
		ContentValues values = new ContentValues();
		values.put(KEY_ROWID, id);
		values.put(KEY_KEYWORD, keyword);
		values.put(KEY_TEMPLATE, template);
		values.put(KEY_STATUS, keynotifystatus);
		return values;
	}
}
