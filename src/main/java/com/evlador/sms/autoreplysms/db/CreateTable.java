/*
 * Holds the SQL that defines the four app tables, plus the static create and upgrade steps that
 * DatabaseHelper delegates to. onCreate and onCreateMasterDB run the same four CREATE statements.
 * onClearMasterDB drops all four tables and rebuilds them through onCreateMasterDB, wiping every
 * row. The CREATE statements have no IF NOT EXISTS, so each may run only when its table is absent.
 */
package com.evlador.sms.autoreplysms.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CreateTable {
	private static final String MESSAGETEMPLATE_TABLE = "create table messagetemplate (_id INTEGER primary key, keyword TEXT not null, msg_template TEXT not null, notifyStatus INTEGER default 0);";
	private static final String MESSAGELOGS_TABLE = "create table messagelogs (_id INTEGER primary key, message TEXT not null, sender TEXT not null, scheduled_date TEXT not null);";
	private static final String SMSFORWARD_TABLE = "create table smsforward (_id INTEGER primary key, message TEXT not null, notifyStatus INTEGER default 0);";
	private static final String BLOCK_LIST = "create table blocklist (_id INTEGER primary key, country_code TEXT not null, number TEXT not null);";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(MESSAGETEMPLATE_TABLE);
		db.execSQL(MESSAGELOGS_TABLE);
		db.execSQL(SMSFORWARD_TABLE);
		db.execSQL(BLOCK_LIST);
	}

	public static void onCreateMasterDB(SQLiteDatabase db) {
		db.execSQL(MESSAGETEMPLATE_TABLE);
		db.execSQL(MESSAGELOGS_TABLE);
		db.execSQL(SMSFORWARD_TABLE);
		db.execSQL(BLOCK_LIST);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(CreateTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// The branches are cumulative by old version: from version 3 only blocklist is created,
		// while from version 2 or lower blocklist and then the other three tables are created.
		if (oldVersion < 4) {
			db.execSQL(BLOCK_LIST);
		}
		if (oldVersion < 3) {
			db.execSQL(MESSAGETEMPLATE_TABLE);
			db.execSQL(MESSAGELOGS_TABLE);
			db.execSQL(SMSFORWARD_TABLE);
		}
	}

	public static void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(CreateTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
	}

	/**
	 * All four tables are dropped before recreation.
	 */
	public static void onClearMasterDB(SQLiteDatabase db) {
		Log.w(CreateTable.class.getName(), "Clearing master database from version , which will destroy all old data");
		// The drops use IF EXISTS, so clearing still works when some tables are missing before
		// onCreateMasterDB recreates them.
		db.execSQL("DROP TABLE IF EXISTS " + "messagetemplate");
		db.execSQL("DROP TABLE IF EXISTS " + "messagelogs");
		db.execSQL("DROP TABLE IF EXISTS " + "smsforward");
		db.execSQL("DROP TABLE IF EXISTS " + "blocklist");
		onCreateMasterDB(db);
	}
}
