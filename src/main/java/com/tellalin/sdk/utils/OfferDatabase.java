package com.tellalin.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database of cached offers. Table tbl_offer holds one row per offer: offer_id,
 * use_date (epoch milliseconds) and expiry_days.
 */
public class OfferDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "tellalin_offers.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase database;

    public OfferDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_offer (offer_id TEXT PRIMARY KEY, "
                + "use_date INTEGER NOT NULL, expiry_days INTEGER NOT NULL)");
    }

    /** The table only caches server data, so an upgrade starts it afresh. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tbl_offer");
        onCreate(db);
    }

    public void openDatabase() {
        database = getWritableDatabase();
    }

    /**
     * All columns of the rows of table matching selection (null for every row). With distinct 1,
     * duplicate rows are returned once; with 0, all are kept. Opens the database if needed.
     */
    public Cursor queryTable(String table, int distinct, String selection, String[] selectionArgs) {
        if (database == null) {
            openDatabase();
        }
        return database.query(distinct == 1, table, null, selection, selectionArgs, null, null, null, null);
    }

    public void closeDatabase() {
        close();
        database = null;
    }
}
