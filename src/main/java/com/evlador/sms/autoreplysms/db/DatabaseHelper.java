package com.evlador.sms.autoreplysms.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "smsreply.db";
	/**
	 * Raising this number triggers onUpgrade for existing installs; CreateTable.onUpgrade keys its
	 * steps on oldVersion values below 4.
	 */
	private static final int DATABASE_VERSION = 4;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateTable.onCreate(db);
	}

	// Method is called during an upgrade of the database,
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CreateTable.onUpgrade(db, oldVersion, newVersion);
	}

	// Method is called during an downgrade of the database,
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrades go through the upgrade path, where oldVersion is above newVersion, so neither
		// branch runs and nothing changes.
		CreateTable.onUpgrade(db, oldVersion, newVersion);
	}

	public void onClearMasterDB(SQLiteDatabase db) {
		CreateTable.onClearMasterDB(db);
	}

}
