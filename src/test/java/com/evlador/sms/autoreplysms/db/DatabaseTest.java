/*
 * Exercises the SQLite layer: DatabaseHelper's table creation and version upgrades, and the
 * MessageTemplate, MessageLogs, SMSForward and BlockedNumbers wrappers that open over the same
 * database. The helpers do three jobs: they read one column of a cursor into a list and close the
 * cursor, they list the app's tables after the helper opens the file, and they pre-create that
 * file stamped with an old schema version. That last step makes the next DatabaseHelper open run
 * its upgrade path. IabException's message handling is also checked here.
 */
package com.evlador.sms.autoreplysms.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlador.sms.autoreplysms.aidlutil.IabException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Expected names are in alphabetical order, because the sqlite_master query sorts by name.
     */
    private static final List<String> ALL = List.of("blocklist", "messagelogs", "messagetemplate", "smsforward");
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> column(Cursor c, int col) {
        List<String> values = new ArrayList<>();
        // The loop rewinds to before the first row, so a cursor already moved is still read whole.
        // It then closes the cursor, so callers must not reuse it.
        for (c.moveToPosition(-1); c.moveToNext(); ) values.add(c.getString(col));
        c.close();
        return values;
    }

    private List<String> tablesAfterOpening() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // The android% filter leaves out android_metadata, which Android adds to its databases, so
        // only the app's tables are compared.
        List<String> tables = column(db.rawQuery("select name from sqlite_master where type='table' and name not like 'android%' order by name", null), 0);
        db.close();
        return tables;
    }

    private SQLiteDatabase oldDatabase(int version) {
        // This writes the file that DatabaseHelper opens, without going through the helper.
        // setVersion sets SQLite's user_version, so the helper sees an older schema and runs its
        // upgrade.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        db.setVersion(version);
        return db;
    }

    @Test
    public void freshInstallCreatesAllTables() {
        assertEquals(ALL, tablesAfterOpening());
    }

    @Test
    public void upgradesAddMissingTablesAndKeepData() {
        // The version-3 schema lacks blocklist, and messagetemplate gets a row so the test can
        // show the upgrade keeps existing data.
        SQLiteDatabase v3 = oldDatabase(3);
        v3.execSQL("create table messagetemplate (_id INTEGER primary key, keyword TEXT, msg_template TEXT, notifyStatus INTEGER)");
        v3.execSQL("create table messagelogs (_id INTEGER primary key)");
        v3.execSQL("create table smsforward (_id INTEGER primary key)");
        v3.execSQL("insert into messagetemplate values (1, 'hello', 'Hi there', 1)");
        v3.close();
        assertEquals(ALL, tablesAfterOpening());
        MessageTemplate templates = new MessageTemplate(app).open();
        assertEquals("Hi there", templates.fetchmatchingtemplate("hello"));
        templates.close();
        // In the second case the file is deleted and recreated empty at version 2, and opening
        // must still produce all four tables.
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        oldDatabase(2).close();
        assertEquals(ALL, tablesAfterOpening());
    }

    @Test
    public void iabExceptionCarriesResultMessage() {
        // The 6 is only a result code passed through. Both the exception and its result carry the
        // text.
        IabException e = new IabException(6, "Billing unavailable");
        assertEquals("Billing unavailable", e.getMessage());
        assertEquals("Billing unavailable", e.getResult().getMessage());
    }

    @Test
    public void templateLookupsMatchEnabledKeywordsAndApostrophes() {
        MessageTemplate t = new MessageTemplate(app).open();
        long thisRow = t.insertTemplate("this", "T1", 1);
        t.insertTemplate("Don't call", "T2", 1);
        long offRow = t.insertTemplate("meeting", "T3", 0);
        // fetchtemplate matches when the argument appears inside an enabled keyword ("hi" inside
        // "this"). fetchmatchingtemplate needs the whole keyword but ignores case. On a miss, both
        // return an empty string.
        assertEquals("T1", t.fetchtemplate("hi"));
        assertEquals("", t.fetchmatchingtemplate("hi"));
        assertEquals("T1", t.fetchmatchingtemplate("THIS"));
        assertEquals("T2", t.fetchtemplate("don't"));
        assertEquals("T2", t.fetchmatchingtemplate("don't call"));
        assertEquals("T2", t.getTemplate("DON'T").getString(0));
        // "meeting" was inserted with status 0, so lookups that return text skip it.
        // checkiftemplateexistslike still finds it, and it also matches a fragment that contains
        // an apostrophe.
        assertEquals("", t.fetchtemplate("meet"));
        assertEquals(0, t.getTemplate("meet").getCount());
        assertTrue(t.checkiftemplateexistslike("meet"));
        assertTrue(t.checkiftemplateexistslike("on't"));
        // Keywords come back in insertion order, with each apostrophe stored as '#'.
        assertEquals(List.of("this", "Don#t call", "meeting"), column(t.fetchAllKeywords(), 0));
        // updateTemplatestatus returns true when it changes the row. After this swap only "Don't
        // call" and "meeting" are notify-enabled, and column 1 holds their keywords.
        assertTrue(t.updateTemplatestatus((int) offRow, 1));
        assertTrue(t.updateTemplatestatus((int) thisRow, 0));
        assertEquals(List.of("Don#t call", "meeting"), column(t.fetchAllTemplatesNotifyenabled(), 1));
        t.close();
    }

    @Test
    public void logsForwardsAndClearingTheDatabase() {
        MessageLogs logs = new MessageLogs(app).open();
        logs.createMessageLog("old", "+447911123456", "1600000000000");
        logs.createMessageLog("new", "+447911123456", "1700000000000");
        // Log times are strings of epoch milliseconds. Only the row after the cutoff passed in
        // comes back, so "old" is dropped.
        assertEquals(List.of("new"), column(logs.fetchMessagebydate(1650000000000L), 1));
        // The return value says whether any row was deleted, so a second call on an empty table
        // gives false.
        assertTrue(logs.deleteallMessages());
        assertFalse(logs.deleteallMessages());
        // A log row and a blocklist row are added back so onClearMasterDB below has data in every
        // table.
        logs.createMessageLog("kept", "+447911123456", "1700000000000");
        logs.close();
        SMSForward forward = new SMSForward(app).open();
        int first = (int) forward.insertsms("Busy", 1);
        forward.insertsms("Driving", 0);
        // fetchAllsmsexcept leaves out the row whose id is passed, and column 1 holds the text.
        assertEquals(List.of("Driving"), column(forward.fetchAllsmsexcept(first), 1));
        forward.close();
        new BlockedNumbers(app).open().numberToBlock("44", "07911123456");
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // onClearMasterDB empties each table but keeps it: every select still runs and finds zero
        // rows.
        helper.onClearMasterDB(db);
        for (String table : ALL) {
            assertEquals(table, 0, db.rawQuery("select * from " + table, null).getCount());
        }
        db.close();
    }
}
