/*
 * Lists blocked numbers and lets each one be removed. Each row shows the stored country code and
 * number. The remove icon asks for confirmation with that same text. Yes deletes the record by its
 * _id through BlockedNumbers, then swaps in a freshly queried cursor so the list drops the row.
 */
package com.evlador.sms.autoreplysms.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.sms.autoreplysms.R;
import com.evlador.sms.autoreplysms.db.BlockedNumbers;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class BlockedNumbersAdapter extends CursorAdapter {

    private final Context mContext;

    public BlockedNumbersAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.block_list_row_item, parent, false);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        final TextView blockedNumber = (TextView) view.findViewById(R.id.blockedNumber);
        ImageView unblockNumber = (ImageView) view.findViewById(R.id.unblockNumber);
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        final String countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
        final int row_id = cursor.getInt(cursor.getColumnIndex("_id"));

        // For country code "44" and number "12345" the row reads "+ 44 12345"; a null value is
        // shown as the text "null".
        blockedNumber.setText("+ " + countryCode + " " + number);
        // One helper per bound row; it is opened only inside the Yes handler and closed once the
        // new cursor has been fetched.
        final BlockedNumbers numbers = new BlockedNumbers(context);

        unblockNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.unblock_num_msg);
                // The dialog repeats the row's displayed text so the user sees which number is
                // being removed.
                builder.setMessage(blockedNumber.getText().toString());

                // Add the buttons
                builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        numbers.open();
                        // After the delete, the list is requeried and the new cursor takes the old
                        // one's place, closing it, so the removed row goes at once.
                        numbers.deleteNumber(row_id);
                        changeCursor(numbers.fetchAllBlockedNumbers());
                        notifyDataSetChanged();
                        numbers.close();
                        Answers.getInstance().logCustom(new CustomEvent("BlockList - Number Unblocked!"));
                    }
                });
                builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No only closes the dialog; nothing is written.
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
}
