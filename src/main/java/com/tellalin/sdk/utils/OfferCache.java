package com.tellalin.sdk.utils;

import android.content.Context;
import android.database.Cursor;

import com.tellalin.sdk.debugging.Logger;

/**
 * Reads which offers the SDK has cached.
 */
public class OfferCache {

    /** The offer ids in tbl_offer joined by ",", or "" when there are none. */
    public static String getCachedOfferIds(Context context) {
        StringBuilder ids = new StringBuilder();
        OfferDatabase database = new OfferDatabase(context);
        Cursor cursor = null;
        try {
            database.openDatabase();
            cursor = database.queryTable("tbl_offer", 0, null, null);
            int column = cursor.getColumnIndex("offer_id");
            while (cursor.moveToNext()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(cursor.getString(column));
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            if (cursor != null) cursor.close();
            database.closeDatabase();
        }
        return ids.toString();
    }
}
