package com.tellalin.sdk.utils;

import android.content.Context;

/**
 * Removes a cached offer.
 */
public class OfferDeleter {

    /**
     * Deletes the offer's row from tbl_offer; its cached files are left to ExpiredOfferCleaner,
     * so dirName and fileName may be null. Returns whether a row was deleted.
     */
    public static boolean deleteOffer(Context context, String dirName, String offerId, String fileName) {
        if (!InputValidator.isValid(offerId)) {
            return false;
        }
        OfferDatabase database = new OfferDatabase(context);
        try {
            return database.getWritableDatabase().delete("tbl_offer", "offer_id = ?", new String[]{offerId}) > 0;
        } finally {
            database.close();
        }
    }
}
