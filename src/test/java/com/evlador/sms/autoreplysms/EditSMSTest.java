/*
 * Tests EditSMS, which edits one stored auto-reply text. open() first inserts the given rows into
 * SMSForward, each with 0 as the second argument, then starts the activity with the keyword, rowid
 * and status extras that pick the row to edit. stored() reads a row back by its 1-based position,
 * and fwd() reads the "smsforward" value from ServiceModel. The tests expect that value to follow
 * the edited text when status is 1, to stay unset when status is 0, and to become "" when the
 * selected reply is deleted.
 */
package com.evlador.sms.autoreplysms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.evlador.sms.autoreplysms.db.SMSForward;
import com.evlador.sms.autoreplysms.models.ServiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EditSMSTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fwd() {
        return ServiceModel.getInstance().fetch("smsforward");
    }

    private static SMSForward db() {
        return new SMSForward(RuntimeEnvironment.getApplication()).open();
    }

    private static ActivityController<EditSMS> open(String keyword, int rowid, int status, String... rows) {
        SMSForward db = db();
        // Insert order sets the row positions that the rowid extra and stored() refer to.
        for (String r : rows) db.insertsms(r, 0);
        db.close();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditSMS.class)
                .putExtra("keyword", keyword).putExtra("rowid", rowid).putExtra("status", status);
        return Robolectric.buildActivity(EditSMS.class, i).setup();
    }

    private static String save(EditSMS a, String text) {
        ((EditText) a.findViewById(R.id.smsedittext)).setText(text);
        a.findViewById(R.id.savebutton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String stored(int row) {
        SMSForward db = db();
        Cursor c = db.fetchAllsms();
        // Row n is cursor position n - 1 in fetchAllsms order; moveToPosition fails once the row
        // is deleted, giving null.
        String m = c.moveToPosition(row - 1) ? c.getString(1) : null;
        c.close();
        db.close();
        return m;
    }

    @Test
    public void updatesTemplateAndSelectedReply() {
        ActivityController<EditSMS> c = open("Busy", 1, 1, "Busy");
        // The surrounding spaces are trimmed before saving, and because status is 1 the new text
        // also becomes the "smsforward" value.
        assertEquals("Template updated", save(c.get(), " Busy now "));
        assertEquals("Busy now", stored(1));
        assertEquals("Busy now", fwd());
        // A successful save finishes the activity.
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void refusesEmptyApostropheAndDuplicateButKeepsOwnText() {
        ActivityController<EditSMS> c = open("Driving", 2, 0, "Busy", "Driving");
        EditSMS a = c.get();
        assertEquals("Please enter an auto reply template", save(a, "  "));
        assertEquals("Apostrophes are not allowed", save(a, "I'm out"));
        // The duplicate check ignores case, so "busy" clashes with row 1's "Busy", while "DRIVING"
        // is accepted because it matches only the row being edited.
        assertEquals("This template already exists", save(a, "busy"));
        assertFalse(a.isFinishing());
        // None of the three refused saves changed the stored text.
        assertEquals("Driving", stored(2));
        assertEquals("Template updated", save(a, "DRIVING"));
        assertEquals("DRIVING", stored(2));
        // With status 0, "smsforward" stays unset.
        assertNull(fwd());
        c.destroy();
    }

    @Test
    public void deleteAsksThenDeletesAndClearsSelectedReply() {
        ServiceModel.getInstance().store("smsforward", "Busy");
        ActivityController<EditSMS> c = open("Busy", 1, 1, "Busy");
        idle();
        ((Toolbar) c.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.deletetemplate, 0);
        idle();
        // Choosing delete only opens a confirmation dialog; the row is still stored.
        assertEquals("Busy", stored(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(stored(1));
        // Deleting the selected reply sets "smsforward" to the empty string rather than removing
        // it.
        assertEquals("", fwd());
        assertTrue(c.get().isFinishing());
        c.destroy();
    }
}
