/*
 * Drives SMSutils's sending, contact lookup, blocklist and asset helpers against Robolectric
 * shadows. Sends are observed in three ways: through ShadowSmsManager records for the default
 * manager and per subscription, through the first posted notification or the latest toast, and
 * through a row count of MessageLogs. setUp pins the default locale to the UK, registers a proxy
 * isms binder, and clears send records that persist between tests. tearDown puts the locale back.
 */
package com.evlador.sms.autoreplysms.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.evlador.sms.autoreplysms.db.BlockedNumbers;
import com.evlador.sms.autoreplysms.db.MessageLogs;
import com.evlador.sms.autoreplysms.models.ServiceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SMSutilsTest {
    /**
     * This is the only number the Contacts provider below resolves to a name.
     */
    private static final String MOBILE = "+447911123456";
    private final Application app = RuntimeEnvironment.getApplication();
    private Locale saved;

    /** Contacts provider that knows one number, "Ann". */
    public static class Contacts extends ContentProvider {
        /**
         * The number is read from the last path segment of the lookup URI. Any other number gets
         * an empty cursor, not null, so callers see "no contact".
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (uri.getLastPathSegment().equals(MOBILE)) c.addRow(new Object[] {"Ann"});
            return c;
        }
        /**
         * Returning true marks the provider as started. The other operations return nothing or
         * zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // The previous default is kept so tearDown can restore it for later tests.
        saved = Locale.getDefault();
        Locale.setDefault(Locale.UK);
        // SmsManager.divideMessage asks the "isms" service, which Robolectric does not provide.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        // SmsManager instances outlive a test, and so do their shadows' records.
        for (int sub = -1; sub <= 3; sub++) {
            // The loop clears the default manager (-1) and subscription ids 0 to 3, which covers
            // every manager the tests read.
            sms(sub).clearLastSentTextMessageParams();
            sms(sub).clearLastSentMultipartTextMessageParams();
        }
    }

    @After public void tearDown() { Locale.setDefault(saved); }

    private ShadowSmsManager sms(int sub) {
        // A value of -1 selects the default SmsManager, and any other value selects the manager
        // for that subscription id.
        return shadowOf(sub < 0 ? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(sub));
    }

    private String notified() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This reads the text extra of the notification with id 0. Because later sends reuse that
        // id, the text shows the most recent outcome.
        return shadowOf(nm).getNotification(0).extras.getCharSequence("android.text").toString();
    }

    private int logCount() {
        MessageLogs logs = new MessageLogs(app).open();
        // Each call opens and closes its own MessageLogs, so the count includes every send logged
        // so far in the test.
        int n = logs.fetchAllMessagesLogs().getCount();
        logs.close();
        return n;
    }

    @Test
    public void sendSMSMessageSendsLogsAndNotifies() {
        // With no contact provider registered, the notification names the raw number.
        SMSutils.sendSMSMessage(null, MOBILE, "Back soon", -1);
        assertEquals(MOBILE, sms(-1).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Back soon", sms(-1).getLastSentTextMessageParams().getText());
        assertEquals(1, logCount());
        assertEquals("SMS sent to " + MOBILE, notified());
    }

    @Test
    public void sendSMSMessageSkipsBlockedLandlineUnknownAndRepeatsAndReportsFailure() {
        BlockedNumbers blocked = new BlockedNumbers(app).open();
        // The blocked entry is stored in local form with a space, and the loop below sends to its
        // international form.
        blocked.numberToBlock("44", "07911 123999");
        blocked.close();
        // These are a blocked mobile, a landline and an unknown number. None may be sent or
        // logged.
        for (String number : new String[] {"+447911123999", "+442079460123", "+4410"}) {
            SMSutils.sendSMSMessage(null, number, "Hi", -1);
        }
        assertNull(sms(-1).getLastSentTextMessageParams());
        assertEquals(0, logCount());
        // A national number without its leading zero is still sent, to the address exactly as
        // given.
        SMSutils.sendSMSMessage(null, "7911123456", "Hi", -1);
        assertEquals("7911123456", sms(-1).getLastSentTextMessageParams().getDestinationAddress());
        sms(-1).clearLastSentTextMessageParams();
        // The same text again, differing only in case, to the same number is skipped. The
        // different text that follows goes out.
        SMSutils.sendSMSMessage(null, "7911123456", "hi", -1);
        assertNull(sms(-1).getLastSentTextMessageParams());
        SMSutils.sendSMSMessage(null, "07911123456", "Other", -1);
        assertEquals("Other", sms(-1).getLastSentTextMessageParams().getText());
        // An empty number fails and is reported by notification. Only the two sends that went out
        // were logged.
        SMSutils.sendSMSMessage(null, "", "Hi", -1);
        assertEquals("SMS failed, please try again.", notified());
        assertEquals(2, logCount());
    }

    @Test
    public void sendSMSMessageSplitsLongTextsAndHonoursSimChoice() {
        // At 200 characters the text is longer than one 160-character GSM-7 message, so it goes
        // out through the multipart call as two parts.
        char[] text = new char[200];
        Arrays.fill(text, 'a');
        SMSutils.sendSMSMessage(null, MOBILE, new String(text), -1);
        assertEquals(2, sms(-1).getLastSentMultipartTextMessageParams().getParts().size());
        // The shared ServiceModel picks the subscription. With SIM_ONE set the send uses
        // subscription 1, with only SIM_TWO it uses 2, and with neither but SAME_NUMBER "true" it
        // uses the id passed in, 3.
        ServiceModel model = ServiceModel.getInstance();
        model.store("SIM_ONE", "1");
        model.store("SIM_TWO", "2");
        SMSutils.sendSMSMessage(null, MOBILE, "one", 3);
        // The cast selects the String overload of store. Storing null unsets SIM_ONE, so the next
        // send falls to SIM_TWO.
        model.store("SIM_ONE", (String) null);
        SMSutils.sendSMSMessage(null, MOBILE, "two", 3);
        model.store("SIM_TWO", (String) null);
        model.store("SAME_NUMBER", "true");
        SMSutils.sendSMSMessage(null, MOBILE, "three", 3);
        assertEquals("one", sms(1).getLastSentTextMessageParams().getText());
        assertEquals("two", sms(2).getLastSentTextMessageParams().getText());
        assertEquals("three", sms(3).getLastSentTextMessageParams().getText());
        assertNull(sms(-1).getLastSentTextMessageParams());
        // The multipart send counts as one log row, which makes four with the three single sends.
        assertEquals(4, logCount());
    }

    @Test
    public void sendSMSUsesDefaultSimAndToasts() {
        // sendSMS takes no SIM choice, and here it sends through the default manager. It reports
        // the outcome by toast instead of by notification.
        SMSutils.sendSMS(app, MOBILE, "Later");
        assertEquals("Later", sms(-1).getLastSentTextMessageParams().getText());
        assertEquals("SMS sent to " + MOBILE, ShadowToast.getTextOfLatestToast());
        // A null text fails and is not logged, leaving one log row.
        SMSutils.sendSMS(app, MOBILE, null);
        assertEquals("SMS failed, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logCount());
    }

    @Test
    public void contactNamesNeedReadContacts() {
        // The provider is registered under the contacts authority, so the lookups below reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertTrue(SMSutils.contactExists(app, MOBILE));
        assertFalse(SMSutils.contactExists(app, "+447911123555"));
        // Robolectric grants the app every permission it requests, so denial drops the request.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The requested permissions are saved so they can be restored after the denial check.
        String[] requested = info.requestedPermissions;
        info.requestedPermissions = null;
        // Without the permission, both name lookups return an empty string instead of failing.
        assertEquals("", SMSutils.getContactName(app, MOBILE));
        assertEquals("", SMSutils.getContactNamefromnumber(app, MOBILE));
        info.requestedPermissions = requested;
        // Once the permission is restored, the provider's name comes back, and an unknown number
        // still gives an empty string.
        assertEquals("Ann", SMSutils.getContactName(app, MOBILE));
        assertEquals("Ann", SMSutils.getContactNamefromnumber(app, MOBILE));
        assertEquals("", SMSutils.getContactName(app, "+447911123555"));
        // When a contact matches, the notification names the contact instead of the number.
        SMSutils.sendSMSMessage(null, MOBILE, "Hello", -1);
        assertEquals("SMS sent to Ann", notified());
    }

    @Test
    public void blockedListMatchesAnyFormat() {
        BlockedNumbers blocked = new BlockedNumbers(app).open();
        // One entry in local form with a space must match the international form, the form without
        // the leading zero, and a form with brackets and a dash. A number that differs in one
        // digit must not match.
        blocked.numberToBlock("44", "07911 123456");
        blocked.close();
        for (String number : new String[] {MOBILE, "7911123456", "(07911) 123-456"}) {
            assertTrue(number, SMSutils.checkForBlockedList(app, number));
        }
        assertFalse(SMSutils.checkForBlockedList(app, "07911123457"));
    }

    @Test
    public void loadJSONFromAssetReturnsCountries() throws Exception {
        // The expected value is the whole country.json asset decoded as UTF-8, byte for byte.
        assertEquals(new String(app.getAssets().open("country.json").readAllBytes(), "UTF-8"), SMSutils.loadJSONFromAsset());
    }
}
