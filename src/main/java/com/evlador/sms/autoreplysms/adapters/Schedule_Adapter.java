/*
 * Lists scheduled messages with recipient name, message text and a status line. bindView fills the
 * first two straight from the cursor. It builds the third in getFormattedSmsInfo, which turns the
 * stored status code into a localised word and adds the scheduled time.
 */
package com.evlador.sms.autoreplysms.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evlador.sms.autoreplysms.R;

public class Schedule_Adapter extends CursorAdapter {

    Context context;
    private LayoutInflater cursorInflater;
    public Schedule_Adapter(Context context, Cursor c,int flags) {
        super(context ,c, flags);
        this.context = context;
        // The inflater is fetched once here and reused by each newView.
        cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.scheduled_item, parent, false);
    }


    public void bindView(View view, Context context, Cursor cursor) {

        TextView personName = (TextView) view.findViewById(R.id.textPersonName);
        TextView message = (TextView) view.findViewById(R.id.TextMessage);
        TextView datetime = (TextView) view.findViewById(R.id.textDateTime);


        String name = cursor.getString(cursor.getColumnIndex("recipientName"));
        String text = cursor.getString(cursor.getColumnIndex("message"));
        String time = getFormattedSmsInfo(cursor);
        System.out.println("DateTime " + time);
        personName.setText(name);
        message.setText(text);
        datetime.setText(time);

    }
    /**
     * Reads status and datetimeScheduled from the cursor's current position, so it must be called
     * while bindView is on that row.
     */
    private String getFormattedSmsInfo(Cursor cursor) {
        String recipientName =cursor.getString(cursor.getColumnIndex("recipientName"));
        String recipientNumber =cursor.getString(cursor.getColumnIndex("recipientNumber"));
        String label = recipientName.length() > 0 ? recipientName : recipientName;
        String status = cursor.getString(cursor.getColumnIndex("status"));
        // Only SENT, PENDING and DELIVERED map to their own strings; every other code, including
        // an unknown one, shows as failed. A null status throws at the switch.
        switch (status) {
            case "SENT":
                status = context.getString(R.string.list_status_sent);
                break;
            case "PENDING":
                status = context.getString(R.string.list_status_pending);
                break;
            case "DELIVERED":
                status = context.getString(R.string.list_status_delivered);
                break;
            default:
                status = context.getString(R.string.list_status_failed);
        }

        // The column holds epoch milliseconds, and both date and time are shown in the device's
        // locale format.
        String dateformat = DateUtils.formatDateTime(context, cursor.getLong(cursor.getColumnIndex("datetimeScheduled")), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        status = status + " at " + dateformat;
        // The template gets two empty strings first and the status line third, e.g. the sent
        // string plus " at " plus the formatted time.
        return context.getString(R.string.list_sms_info_template, "", "", status);
    }

}
