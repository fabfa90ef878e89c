package com.tellalin.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Removes a cached offer.
 */
public class OfferDeleter {

    /**
     * Deletes the offer's row from tbl_offer and, when dirName and fileName are both given, its
     * cached file in that SDK folder. Returns whether a row was deleted.
     */
    public static boolean deleteOffer(Context context, String dirName, String offerId, String fileName) {
        if (InputValidator.isValid(dirName) && InputValidator.isValid(fileName)) {
            FileUtils.deleteFile(new File(FileUtils.getDirectoryPath(context, dirName), fileName));
        }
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
