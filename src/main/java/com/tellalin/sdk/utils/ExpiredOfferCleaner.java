/*
 * Deletes offers from the local offer table once the whole days since their use date exceed their
 * expiry days. When the table has no rows, it instead removes cached files whose names contain
 * TELLALIN from the application's normal and 360 directories. It runs as a RequestTask:
 * doInBackground calls processUrl, and onPostExecute passes the null result to an empty
 * handleResult.
 */
package com.tellalin.sdk.utils;

import android.content.Context;
import android.database.Cursor;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.net.RequestMethodType;
import com.tellalin.sdk.net.RequestTask;

import java.io.File;
import java.util.List;

public class ExpiredOfferCleaner extends RequestTask<Void> {

	public ExpiredOfferCleaner(Context context) {
		super(context);
	}

	@Override
	protected Void processUrl(Void... params) {

		OfferDatabase database = new OfferDatabase(context);
		// Declared outside the try so the finally block can close it after a failed query or row.
		Cursor cursor = null;

		try {
			database.openDatabase();
			cursor = database.queryTable("tbl_offer", 1, null, null);

			// A null cursor and an empty one both take the file cleanup branch.
			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();
				do {

					String usedDate = cursor.getString(cursor.getColumnIndex("use_date"));
					Logger.i("Used date: " + usedDate);
					String expiryDays = cursor.getString(cursor.getColumnIndex("expiry_days"));
					// use_date is parsed as epoch milliseconds held in text; a null or non-numeric
					// value throws here, and the catch then ends the scan for every later row.
					long usedDateDifference = System.currentTimeMillis() - Long.parseLong(usedDate);
					Logger.i("Used date difference: " + usedDateDifference);
					// The long division truncates before the float conversion, so days is whole
					// days: a difference of 259,200,000 ms gives 3.0, and 259,199,999 gives 2.0.
					float days = usedDateDifference / (24 * 60 * 60 * 1000);
					Logger.i("Used days: " + days);

					// The test is strictly greater: at 3.0 days an offer with expiry_days "3" is
					// kept and one with "2" is deleted.
					if (days > Float.parseFloat(expiryDays)) {
						String offerId = cursor.getString(cursor.getColumnIndex("offer_id"));
						Logger.i("Expired offer : deleting: " + offerId);
						OfferDeleter.deleteOffer(context, null, offerId, null);
					}
				} while (cursor.moveToNext());
				
			} else {
				// With no offer rows left, any cached file whose name contains "TELLALIN" in the
				// normal or 360 directory is deleted.
				Logger.i("Offer Table Empty !");
				String applicationId = AdManager.getInstance().getApplicationId();
				String dirName = FileUtils.getDirectoryName(applicationId);
				String dirName360 = FileUtils.getDirectoryName360(applicationId);
				List<String> files = FileUtils.listFiles(context, dirName);
				List<String> files360 = FileUtils.listFiles(context, dirName360);
				if (!files.isEmpty()) {
					for (String file : files) {
						if (file.contains("TELLALIN")) {
							FileUtils.deleteFile(new File(FileUtils.getDirectoryPath(context, dirName) + "/" + file));
						}
					}
				}
				if (!files360.isEmpty()) {
					for (String file : files360) {
						if (file.contains("TELLALIN")) {
							FileUtils.deleteFile(new File(FileUtils.getDirectoryPath(context, dirName360) + "/" + file));
						}
					}
				}
			}
		} catch (Exception exx) {
			Logger.printStackTrace(exx);
		} finally {
			// Runs on success, on an empty table and on an exception alike, so the cursor and the
			// database are released on each path.
			if (cursor != null) cursor.close();
			database.closeDatabase();
		}
		return null;
	}

	@Override
	protected Void parseResponse(String response) {
		return null;
	}

	@Override
	protected RequestMethodType getRequestMethod() {
		return null;
	}

	@Override
	protected String getUrl() {
		return null;
	}

	@Override
	protected String getTag() {
		return null;
	}

	protected void handleResult(Void result) { }

	@Override
	protected Void doInBackground(Void... params) {
		return processUrl(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		handleResult(result);
	}
}
