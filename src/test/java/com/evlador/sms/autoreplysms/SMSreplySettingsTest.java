/*
 * Covers three screens against one template table and the ServiceModel store. JUnit creates a new
 * test instance for every test method, so m and db are set up before each test's activity starts,
 * and the tests rely on an empty table whose row ids start at 1. rows() turns the whole table into
 * one string so a single assertEquals checks every row.
 */
package com.evlador.sms.autoreplysms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evlador.sms.autoreplysms.db.MessageLogs;
import com.evlador.sms.autoreplysms.db.MessageTemplate;
import com.evlador.sms.autoreplysms.models.ServiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SMSreplySettings (A2, A3, A13), Activatemail (A9), AddTemplate (A4). */
@RunWith(RobolectricTestRunner.class)
public class SMSreplySettingsTest {

    private final ServiceModel m = ServiceModel.getInstance();
    /**
     * Opened during construction, before any activity under test, so templates inserted here are
     * present when the screen loads them.
     */
    private final MessageTemplate db = new MessageTemplate(RuntimeEnvironment.getApplication()).open();

    private static ActivityController<SMSreplySettings> open() {
        return Robolectric.buildActivity(SMSreplySettings.class).setup();
    }

    private static String text(ListView l, int row, int id) {
        // getChildAt only finds rows after populateItems has created the list's child views; row
        // is the child index.
        return ((TextView) l.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void switchesStoreAndShowStoredState() {
        ActivityController<SMSreplySettings> c = open();
        // Clicking the SMS switch sets "smsenabled" and leaves "callenable" unset.
        c.get().findViewById(R.id.smsforwardswitch).performClick();
        assertTrue(m.fetchBoolean("smsenabled"));
        assertFalse(m.fetchBoolean("callenable"));
        c.destroy();
        // Stored before the screen is reopened, to show that both switches start from the stored
        // values rather than from defaults.
        m.store("callenable", true);
        c = open();
        assertTrue(((Switch) c.get().findViewById(R.id.smsforwardswitch)).isChecked());
        Switch call = c.get().findViewById(R.id.callforwardswitch);
        assertTrue(call.isChecked());
        call.performClick();
        assertFalse(m.fetchBoolean("callenable"));
        c.destroy();
    }

    @Test
    public void templatesListedToggledReadAgainAndOpenEditor() {
        db.insertTemplate("hi", "hello", 1);
        // The returned row id is kept to check the rowid extra later.
        long yo = db.insertTemplate("it's", "later", 0);
        ActivityController<SMSreplySettings> c = open();
        ListView l = c.get().findViewById(R.id.templatelist);
        shadowOf(l).populateItems();
        assertEquals(2, l.getCount());
        // Each toggle flips its row's status in column 3: "hi" goes from 1 to 0 and "it's" from 0
        // to 1.
        l.getChildAt(0).findViewById(R.id.toggleButton).performClick();
        l.getChildAt(1).findViewById(R.id.toggleButton).performClick();
        Cursor cur = db.fetchAllTemplates();
        cur.moveToFirst();
        assertEquals(0, cur.getInt(3));
        cur.moveToNext();
        assertEquals(1, cur.getInt(3));
        l.getChildAt(1).findViewById(R.id.rlayout).performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(AddTemplate.class.getName(), i.getComponent().getClassName());
        // Tapping a row opens AddTemplate in edit mode, with source "adapter", that row's id and
        // keyword, and status 1 from the toggle just made.
        assertEquals("adapter", i.getStringExtra("source"));
        assertEquals((int) yo, i.getIntExtra("rowid", -1));
        assertEquals("it's", i.getStringExtra("keyword"));
        assertEquals(1, i.getIntExtra("status", -1));
        db.insertTemplate("new", "one", 1);
        // Pausing and resuming reloads the list, so a row inserted meanwhile appears without
        // recreating the activity.
        c.pause().resume();
        assertEquals(3, l.getCount());
        c.destroy();
    }

    @Test
    public void logsMenuShowsOneRowPerLogByNumber() {
        MessageLogs logs = new MessageLogs(RuntimeEnvironment.getApplication()).open();
        // Two logs from different numbers, so each gets its own row.
        logs.createMessageLog("first", "+15550001", "2024-01-01 10:00");
        logs.createMessageLog("second", "+15550002", "2024-02-01 10:00");
        logs.close();
        ActivityController<SMSreplySettings> c = open();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) c.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.smslogs, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(l).populateItems();
        assertEquals(2, l.getCount());
        // The later log is listed first.
        assertEquals("+15550002", text(l, 0, R.id.sender));
        assertEquals("second", text(l, 0, R.id.message));
        assertEquals("+15550001", text(l, 1, R.id.sender));
        c.destroy();
    }

    @Test
    public void activatemailStoresValidAddressRefusesOthersAndClears() {
        ActivityController<Activatemail> c = Robolectric.buildActivity(Activatemail.class).setup();
        Activatemail a = c.get();
        EditText mail = a.findViewById(R.id.mailid);
        // An empty and a malformed address give the same toast and leave "GmailAccount" unset.
        for (String s : new String[] {"", "not-an-address"}) {
            mail.setText(s);
            a.findViewById(R.id.registerbutton).performClick();
            assertEquals(a.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
            assertNull(m.fetch("GmailAccount"));
        }
        // After refused input, "regdone" is unset and the screen stays open.
        assertFalse(m.fetchBoolean("regdone") || a.isFinishing());
        // Surrounding spaces are trimmed before the address is checked and stored.
        mail.setText(" me@example.com ");
        a.findViewById(R.id.registerbutton).performClick();
        assertEquals(a.getString(R.string.email_registered), ShadowToast.getTextOfLatestToast());
        assertEquals("me@example.com", m.fetch("GmailAccount"));
        assertTrue(m.fetchBoolean("regdone") && a.isFinishing());
        // The static clearaccount removes the stored address without the activity.
        Activatemail.clearaccount();
        assertNull(m.fetch("GmailAccount"));
        c.destroy();
    }

    private static boolean save(AddTemplate a, String key, String msg, int toast) {
        ((EditText) a.findViewById(R.id.keywordtext)).setText(key);
        ((EditText) a.findViewById(R.id.templatetext)).setText(msg);
        a.findViewById(R.id.savetemplate).performClick();
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
        // True means the save was accepted and the screen closed; false means it stayed open after
        // the refusal toast.
        return a.isFinishing();
    }

    private String rows() {
        StringBuilder s = new StringBuilder();
        // A new cursor starts before the first row, so the first moveToNext lands on row one and
        // the loop ends after the last row.
        for (Cursor c = db.fetchAllTemplates(); c.moveToNext(); ) {
            // Each row becomes id, keyword, "=", text, status, ";"; for example id 1, "hi",
            // "hello", status 0 gives "1hi=hello0;".
            s.append(c.getInt(0)).append(c.getString(1)).append('=').append(c.getString(2)).append(c.getInt(3)).append(';');
        }
        return s.toString();
    }

    @Test
    public void addModeInsertsEnabledAndRefusesEmptyOrTakenKeyword() {
        db.insertTemplate("hi", "hello", 0);
        ActivityController<AddTemplate> c = Robolectric.buildActivity(AddTemplate.class).setup();
        AddTemplate a = c.get();
        // A blank keyword or a blank template is refused with the same message.
        assertFalse(save(a, " ", "text", R.string.enter_keyword_and_template));
        assertFalse(save(a, "bye", "  ", R.string.enter_keyword_and_template));
        // The keyword check ignores case: "HI" clashes with "hi".
        assertFalse(save(a, "HI", "text", R.string.keyword_already_exists));
        assertTrue(save(a, " bye ", "see you", R.string.template_saved));
        // A new template is stored with its keyword trimmed and status 1, after the existing row.
        assertEquals("1hi=hello0;2bye=see you1;", rows());
        c.destroy();
    }

    @Test
    public void editModeUpdatesKeepingStatusThenDeletes() {
        db.insertTemplate("hi", "hello", 0);
        db.insertTemplate("yo", "hey", 1);
        Intent i = new Intent().putExtra("source", "adapter").putExtra("rowid", 1)
                .putExtra("keyword", "hi").putExtra("template", "hello").putExtra("status", 0);
        ActivityController<AddTemplate> c = Robolectric.buildActivity(AddTemplate.class, i).setup();
        AddTemplate a = c.get();
        assertEquals("hi", ((EditText) a.findViewById(R.id.keywordtext)).getText().toString());
        assertEquals("hello", ((EditText) a.findViewById(R.id.templatetext)).getText().toString());
        // A keyword held by another row is refused, while keeping the row's own keyword "hi" is
        // accepted.
        assertFalse(save(a, "yo", "x", R.string.keyword_already_exists));
        assertTrue(save(a, "hi", "changed", R.string.template_saved));
        // Editing changes only the text; status 0 is kept.
        assertEquals("1hi=changed0;2yo=hey1;", rows());
        c.destroy();
        // Started again from the same intent, because the accepted save finished the previous
        // instance.
        c = Robolectric.buildActivity(AddTemplate.class, i).setup();
        a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.deletetemplate, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing delete only asks; nothing is removed yet.
        assertEquals("1hi=changed0;2yo=hey1;", rows());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.template_deleted), ShadowToast.getTextOfLatestToast());
        // Only row 1 is deleted, and row 2 keeps its id.
        assertEquals("2yo=hey1;", rows());
        assertTrue(a.isFinishing());
        c.destroy();
        db.close();
    }
}
