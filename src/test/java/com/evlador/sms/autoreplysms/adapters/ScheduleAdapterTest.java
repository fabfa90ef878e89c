/*
 * Checks that Schedule_Adapter turns each cursor row into a row view with three text fields: the
 * recipient name, the message, and a status line built from the status and the scheduled time.
 * Rows come from an in-memory MatrixCursor. The expected time text is formatted with DateUtils in
 * the same runtime, so the expectation follows the runner's locale and time zone.
 */
package com.evlador.sms.autoreplysms.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.MatrixCursor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlador.sms.autoreplysms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAdapterTest {

    @Test
    public void rowsShowNameTextAndStatusLine() {
        Application app = RuntimeEnvironment.getApplication();
        long when = 1700000000000L;
        // The adapter reads these column names, so a renamed column would break the row text.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "recipientName", "recipientNumber", "message", "status", "datetimeScheduled"});
        cursor.addRow(new Object[] {1, "Ann", "+447911123456", "On my way", "SENT", when});
        cursor.addRow(new Object[] {2, "Bob", "+447911123457", "Call me", "BOUNCED", when});
        Schedule_Adapter adapter = new Schedule_Adapter(app, cursor, 0);
        String date = DateUtils.formatDateTime(app, when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        // SENT becomes "Sent at" and BOUNCED becomes "Failed at", each followed by the same
        // formatted time.
        String[][] expected = {{"Ann", "On my way", "Sent at " + date}, {"Bob", "Call me", "Failed at " + date}};
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter build a new row, and the FrameLayout only
            // serves as its parent.
            View row = adapter.getView(i, null, new FrameLayout(app));
            assertEquals(expected[i][0], text(row, R.id.textPersonName));
            assertEquals(expected[i][1], text(row, R.id.TextMessage));
            assertEquals(expected[i][2], text(row, R.id.textDateTime));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
