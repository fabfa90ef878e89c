/*
 * Sends SMS messages and looks up contact names for phone numbers. sendSMSMessage filters out
 * blocked numbers and, unless the number starts with '0', those that libphonenumber does not
 * classify as mobile; it then hands off to sendSMSAfterVerification. That method suppresses a
 * repeat of the last logged message, sends the text, records it through MessageLogs and posts a
 * notification. sendSMS is a shorter path that checks the block list but has no duplicate check or
 * SIM choice, and it reports with toasts instead. Contact lookups run only when READ_CONTACTS is
 * granted.
 */
package com.evlador.sms.autoreplysms.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.evlador.sms.autoreplysms.AppController;
import com.evlador.sms.autoreplysms.R;
import com.evlador.sms.autoreplysms.db.BlockedNumbers;
import com.evlador.sms.autoreplysms.db.MessageLogs;
import com.evlador.sms.autoreplysms.models.ServiceModel;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SMSutils {


/**
 * Works with the application context from AppController. Blocked numbers are dropped without any
 * notification. An empty number makes charAt throw, and a parse failure throws too; both are
 * caught and reported as a failed-SMS notification.
 */
public static void sendSMSMessage(Context context, String number, String message, int sim) {

        final Context appContext = AppController.getAppContext();
        if(!checkForBlockedList(appContext,number)) {
            try {
                // A leading '0' skips the type check entirely, so such numbers always go on to
                // sending.
                if (number.charAt(0) == '0') {
                    sendSMSAfterVerification(appContext, number, message, sim);
                } else {

                    PhoneNumberUtil numberutil = PhoneNumberUtil.getInstance();
                    PhoneNumberUtil.PhoneNumberFormat phoneNumberType = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
                    // Numbers without a '+' country code are read as local to the device locale's
                    // country.
                    Phonenumber.PhoneNumber phoneNum = numberutil.parse(number, Locale.getDefault().getCountry());
                    PhoneNumberUtil.PhoneNumberType type = numberutil.getNumberType(phoneNum);

                    // Numbers of any other type, such as fixed line, VoIP or unknown, are silently
                    // not sent and produce no notification.
                    if (type.compareTo(PhoneNumberUtil.PhoneNumberType.MOBILE) == 0 || type.compareTo(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) == 0) {
                        sendSMSAfterVerification(appContext, number, message, sim);
                    }
                }
            } catch (Exception e) {

                notificationBuilder("SMS failed, please try again.",appContext);
                e.printStackTrace();
            }
        }
}

    /**
     * Looks up the most recent MessageLogs row to detect duplicates, then sends, logs and
     * notifies. Any exception reports a failure notification rather than propagating.
     */
    public static void sendSMSAfterVerification(Context context,String number,String message,int sim){
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // The stored timestamp has minute resolution, and the duplicate check below parses it
            // back with the same pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm aa");
            String currentDateandTime = sdf.format(new Date());

            MessageLogs logs = new MessageLogs(context);
            logs.open();
            String latestnumber = null;
            String latestmessage = null;
            long numberofMins =0;
            // The columns are read without moving the cursor, so this relies on fetchlatestrecord
            // returning a cursor already positioned on a row.
            Cursor cursor = logs.fetchlatestrecord();
            if(cursor!=null && cursor.getCount()>0) {

                latestnumber = cursor.getString(cursor.getColumnIndex("sender"));
                latestmessage = cursor.getString(cursor.getColumnIndex("message"));
                String latestDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));

                // The current time is formatted and re-parsed so it is truncated to the minute
                // like the stored value. For example, with the last log at 10:30 and now at
                // 10:31:50, both parse to whole minutes, giving a difference of 1, so a repeat is
                // suppressed; at 10:32 the difference is 2 and it sends.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm aa");
                String currentDate = simpleDateFormat.format(new Date());
                Date d1 = null;
                Date d2 = null;

                try {
                    d1 = simpleDateFormat.parse(currentDate);
                    d2 = simpleDateFormat.parse(latestDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // If either parse failed, d1 or d2 is null and this throws. The outer catch then
                // reports a failed send.
                long diff = d1.getTime() - d2.getTime();
                numberofMins = diff / (60 * 1000);
            }
            // skip resending the same message to the same number within two minutes
            if(numberofMins<2 && number.equalsIgnoreCase(latestnumber)&&message.equalsIgnoreCase(latestmessage)){

            }else {
                // Messages over 159 characters are split by divideMessage and always go through
                // the default SmsManager, so the SIM selection below applies only to single-part
                // messages.
                if (message.length() > 159) {
                    final ArrayList<String> parts = smsManager.divideMessage(message);
                    smsManager.sendMultipartTextMessage(number, null, parts, null, null);
                    // The log stores the parts re-joined, which is the text as divided.
                    StringBuilder sb = new StringBuilder();
                    for (String part : parts) {
                        sb.append(part);
                    }
                    String contactname = getContactName(context, number);
                    logs.createMessageLog(String.valueOf(sb), number, currentDateandTime);
                    // getContactName gives "" when there is no match or no permission, and null
                    // when the query yields no cursor. Both cases fall back to showing the raw
                    // number.
                    if (contactname != null && !contactname.equals("") && contactname.length() != 0) {
                        notificationBuilder("SMS sent to " + contactname,context);
                    } else {
                        notificationBuilder("SMS sent to " + number,context);
                    }
                } else {
                    // Per-subscription SmsManager instances need API 22 or later; older devices
                    // always use the default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        ServiceModel model = ServiceModel.getInstance();
                        // SIM choice goes in this order: a stored SIM_ONE id, then SIM_TWO, then
                        // the caller's sim when SAME_NUMBER is "true" and sim is not -1, else the
                        // default. A non-numeric stored id makes parseInt throw, and that lands in
                        // the failure path.
                        if (model.fetch("SIM_ONE") != null) {
                            smsManager = SmsManager.getSmsManagerForSubscriptionId(Integer.parseInt(model.fetch("SIM_ONE")));
                            smsManager.sendTextMessage(number, null, message, null, null);
                        } else if (model.fetch("SIM_TWO") != null) {
                            smsManager = SmsManager.getSmsManagerForSubscriptionId(Integer.parseInt(model.fetch("SIM_TWO")));
                            smsManager.sendTextMessage(number, null, message, null, null);

                        } else if (model.fetch("SAME_NUMBER") != null && model.fetch("SAME_NUMBER").equals("true") && sim != -1) {
                            smsManager = SmsManager.getSmsManagerForSubscriptionId(sim);
                            smsManager.sendTextMessage(number, null, message, null, null);
                        } else {
                            smsManager.sendTextMessage(number, null, message, null, null);
                        }
                    } else {
                        smsManager.sendTextMessage(number, null, message, null, null);
                    }

                    logs.createMessageLog(message, number, currentDateandTime);
                    String contactname = getContactName(context, number);
                    // An empty message is still sent and logged but posts no notification.
                    if (message == null || message.length() == 0 || message.equals("")) {

                    } else if (contactname != null && !contactname.equals("") && contactname.length() != 0) {
                        notificationBuilder("SMS sent to " + contactname,context);
                    } else {
                        notificationBuilder("SMS sent to " + number,context);
                    }
                }
            }
            cursor.close();
            logs.close();
        } catch (Exception e) {
            // Because the notification id is fixed, this replaces any earlier success or failure
            // notification.
            notificationBuilder("SMS failed, please try again.",context);
            e.printStackTrace();
        }

    }


    /**
     * Returns true when PhoneLookup yields at least one row. The finally block closes the cursor
     * on every path, including the early return.
     */
    public static boolean contactExists(Context context, String number) {
    /// number is the phone number
    Uri lookupUri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(number));
    String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
    Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
    try {
        if (cur != null && cur.moveToFirst()) {
            return true;
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        if (cur != null)
            cur.close();
    }
    return false ;
}
    /**
     * Returns the first matching display name. It returns "" when permission is missing or nothing
     * matches, and null when the resolver returns no cursor.
     */
    public static String getContactName(Context context,String number) {
        String name_ = "";

        if (checkForPermission(context)) {
            final Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(number)),
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null,
                    null);

            if (cursor == null) {
                return null;
            } else {
                if (cursor.moveToFirst()) {
                    name_ = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    return name_;
}

    /**
     * Same lookup as getContactName but never returns null; a missing permission, null cursor or
     * no match all give "".
     */
    public static String getContactNamefromnumber(Context context, String phoneNumber) {
        String name = "";
        if(checkForPermission(context)) {

            // define the columns I want the query to return
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID};

            // encode the phone number and build the filter URI
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

            // query time
            Cursor c = context.getContentResolver().query(contactUri, projection, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                c.close();
            }
        }
        return name;
    }

    /**
     * Scans every blocked row and stops at the first match. PhoneNumberUtils.compare tolerates
     * formatting differences such as spaces and dashes. Any exception counts as not blocked. The
     * finally block closes the cursor and the database even on the early true return.
     */
    public static boolean checkForBlockedList(Context context, String number) {

        BlockedNumbers numbers = new BlockedNumbers(context);
        numbers.open();
        Cursor cursor = numbers.fetchAllBlockedNumbers();

        try {
            while (cursor.moveToNext()) {
                String contactee = cursor.getString(cursor.getColumnIndex("number"));
                if(PhoneNumberUtils.compare(number,contactee)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            cursor.close();
            numbers.close();
        }
        return false;
    }


    /**
     * Checks this app's own package through PackageManager, so it does not depend on the context
     * being an Activity.
     */
    public static boolean checkForPermission(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, context
                .getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Toasts are shown on the given context, so the caller needs a thread with a Looper. Failures
     * show a toast and are not rethrown.
     */
    public static void sendSMS(Context context, String number, String message) {
        if(!checkForBlockedList(context,number)) {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm aa");
                String currentDateandTime = sdf.format(new Date());

                MessageLogs logs = new MessageLogs(context);
                logs.open();

                // The split threshold is the same 159 characters as sendSMSAfterVerification.
                if (message.length() > 159) {

                    final ArrayList<String> parts = smsManager.divideMessage(message);
                    smsManager.sendMultipartTextMessage(number, null, parts, null, null);
                    String contactname = getContactName(context, number);
                    StringBuilder sb = new StringBuilder();
                    for (String part : parts) {
                        sb.append(part);
                    }
                    logs.createMessageLog(String.valueOf(sb), number, currentDateandTime);
                    if (contactname != null && !contactname.equals("") && contactname.length() != 0) {
                        Toast.makeText(context, "SMS sent to " + contactname, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "SMS sent to " + number, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Here the contact name is looked up before sending, whereas the multipart
                    // branch sends first.
                    String contactname = getContactName(context, number);
                    smsManager.sendTextMessage(number, null, message, null, null);
                    logs.createMessageLog(message, number, currentDateandTime);
                    if (contactname != null && !contactname.equals("") && contactname.length() != 0) {
                        Toast.makeText(context, "SMS sent to " + contactname, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "SMS sent to " + number, Toast.LENGTH_LONG).show();
                    }
                }
                logs.close();
            } catch (Exception e) {
                Toast.makeText(context, "SMS failed, please try again.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
/**
 * Always posts under notification id 0, so each call replaces the previous notification instead of
 * stacking.
 */
public static void notificationBuilder(String message, Context context){
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    builder.setContentText(message);
    builder.setSmallIcon(R.mipmap.ic_launcher);
    builder.setContentTitle(context.getString(R.string.app_name_sms));
    NotificationManagerCompat.from(context).notify(0,builder.build());
}

    /**
     * Reads the whole country.json asset as one UTF-8 string, or returns null on IOException. The
     * buffer is sized from available() and filled by a single read, so this relies on the asset
     * stream reporting its full length.
     */
    public static String loadJSONFromAsset() {
        String json = null;
        AssetManager assetManager = AppController.getAppContext().getAssets();
        try {
            InputStream is = assetManager.open("country.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
}
