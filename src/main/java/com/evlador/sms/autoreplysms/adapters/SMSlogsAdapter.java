/*
 * Lists logged messages, showing for each its sender, its stored scheduled_date text and its body.
 * The sender is shown as the contact name that SMSutils finds for the number, or as the raw number
 * when no name comes back.
 */
package com.evlador.sms.autoreplysms.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evlador.sms.autoreplysms.R;
import com.evlador.sms.autoreplysms.utils.SMSutils;

public class SMSlogsAdapter extends CursorAdapter {
    public SMSlogsAdapter(Context context,Cursor cursor, int flags) {
        super(context , cursor, flags);

    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {


    return LayoutInflater.from(context).inflate(R.layout.smslogsdetails, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView sender = (TextView) view.findViewById(R.id.sender);

        TextView date = (TextView) view.findViewById(R.id.date);

        TextView msg = (TextView) view.findViewById(R.id.message);
        String phonenumber = cursor.getString(cursor.getColumnIndex("sender"));
        String name = SMSutils.getContactName(context,phonenumber);

            // A null or empty name falls back to the number, so unknown senders still show
            // something.
            if(name!=null && !name.equals(null) && !name.equals("") && name.length()!=0){

                sender.setText(name);
            }else{
                sender.setText(cursor.getString(cursor.getColumnIndex("sender")));
            }

        // The date text is shown exactly as stored, with no formatting.
        date.setText(cursor.getString(cursor.getColumnIndex("scheduled_date")));
        msg.setText(cursor.getString(cursor.getColumnIndex("message")));
    }
}
