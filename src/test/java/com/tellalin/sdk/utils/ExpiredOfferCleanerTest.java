/*
 * Checks ExpiredOfferCleaner, a background task that deletes offers whose expiry days have run out
 * since their use date. Once no offers remain, it also deletes cached files whose names contain
 * _TELLALIN from both offer directories. Offers are written straight into OfferDatabase's
 * tbl_offer table and read back through OfferCache. Files are created under the directories
 * FileUtils derives from the application id set on AdManager.
 */
package com.tellalin.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.tellalin.sdk.AdManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpiredOfferCleanerTest {

    /**
     * One day in milliseconds, used to build the offer offsets below.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * execute runs the task in the background, and get waits up to ten seconds for it to finish.
     * Idling the main looper then runs whatever the task posted back to the main thread.
     */
    private void run() throws Exception {
        ExpiredOfferCleaner task = new ExpiredOfferCleaner(context);
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File file(String dirName, String name) throws Exception {
        // Parent folders are created first, and the file must be new, so a leftover from another
        // run fails the test.
        File file = new File(FileUtils.getDirectoryPath(context, dirName), name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void deletesExpiredOffersThenTellalinFiles() throws Exception {
        // The application id decides the directory names FileUtils returns below.
        AdManager.getInstance().setApplicationId("app");
        long now = System.currentTimeMillis();
        OfferDatabase helper = new OfferDatabase(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] ids = {"old", "edge", "fresh"};
        // Each offer expires three days after use. "old" was used 4 days and 1 minute ago, "edge"
        // 4 days minus 1 minute ago, and "fresh" 1 day ago.
        long[] used = {now - 4 * DAY - 60000, now - 4 * DAY + 60000, now - DAY};
        for (int i = 0; i < ids.length; i++) {
            ContentValues row = new ContentValues();
            row.put("offer_id", ids[i]);
            row.put("use_date", used[i]);
            row.put("expiry_days", 3);
            db.insert("tbl_offer", null, row);
        }
        helper.close();
        String dir = FileUtils.getDirectoryName("app");
        String dir360 = FileUtils.getDirectoryName360("app");
        File cached = file(dir, "1_TELLALIN.mp4");
        File cached360 = file(dir360, "2_TELLALIN.png");
        File other = file(dir, "notes.txt");
        File other360 = file(dir360, "tellalin.png");

        // Only "old" is past 3 whole days; "edge" has 3 days 23:59 and stays. Offers remain, so files stay.
        run();
        assertEquals("edge,fresh", OfferCache.getCachedOfferIds(context));
        assertTrue(cached.exists() && cached360.exists());

        // Emptying the table makes the second run reach the file cleanup.
        helper.getWritableDatabase().delete("tbl_offer", null, null);
        helper.close();
        run();
        assertFalse(cached.exists());
        assertFalse(cached360.exists());
        // Files without _TELLALIN in the name are kept, including one named with lowercase
        // "tellalin".
        assertTrue(other.exists() && other360.exists());
    }
}
