/*
 * Lists saved auto-reply messages, one row per cursor record, each with a switch that picks which
 * message is sent back. Which row shows as on comes from the "smsforward" value in ServiceModel,
 * not from the row's own data. A row is on only when the "missedcall" or "sms" flag is set and
 * that value matches its text, ignoring case, so turning one row on and rebinding shows every
 * other row off. Switch changes write both that value and the row's status through SMSForward.
 * Tapping a row opens EditSMS with the row's id, text and switch state.
 */
package com.evlador.sms.autoreplysms.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.evlador.sms.autoreplysms.EditSMS;
import com.evlador.sms.autoreplysms.R;
import com.evlador.sms.autoreplysms.db.SMSForward;
import com.evlador.sms.autoreplysms.models.ServiceModel;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AutoReplyAdapter extends CursorAdapter {
    /**
     * Set in newView and used by bindView for the database helper and for starting EditSMS;
     * CursorAdapter calls newView before the first bindView, so it is filled by then.
     */
    Context mcontext;

    public AutoReplyAdapter(Activity parentactivity, Cursor cursor, int flags) {
        super(parentactivity, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        mcontext = context;
        return LayoutInflater.from(context).inflate(R.layout.autoreplylayout, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {

        final TextView autoreplytext = (TextView) view.findViewById(R.id.autoreplykeyword);
        final Switch tbutton = (Switch) view.findViewById(R.id.autorepplytogglebutton);
        String message = cursor.getString(cursor.getColumnIndex("message"));
        final String key;
        // Each '#' in the stored text shows as an apostrophe, e.g. "don#t" becomes "don't"; this
        // converted form is what is shown, compared, saved back and passed on.
        if (message.contains("#")) {
            key = message.replaceAll("#", "'");
        } else {
            key = message;
        }
        autoreplytext.setText(key);
        // Clears the listener left by an earlier bind of a recycled view, so the setChecked calls
        // below don't run its database writes.
        tbutton.setOnCheckedChangeListener(null);
        final int rowid = cursor.getInt(cursor.getColumnIndex("_id"));
        if (!ServiceModel.getInstance().fetchBoolean("missedcall") && !ServiceModel.getInstance().fetchBoolean("sms")) {
            tbutton.setChecked(false);
            autoreplytext.setTextColor(Color.parseColor("#939393"));
        } else {
            if (ServiceModel.getInstance().fetch("smsforward") != null) {
                if (ServiceModel.getInstance().fetch("smsforward").equalsIgnoreCase(key)) {
                    tbutton.setChecked(true);
                    autoreplytext.setTextColor(Color.parseColor("#000000"));
                } else {
                    tbutton.setChecked(false);
                    autoreplytext.setTextColor(Color.parseColor("#939393"));
                }
            } else {
                tbutton.setChecked(false);
                autoreplytext.setTextColor(Color.parseColor("#939393"));
            }
        }
        final SMSForward sms = new SMSForward(mcontext);
        tbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on saves this text as the one reply and marks the row 1;
                // notifyDataSetChanged rebinds all rows, so any row that was on before is now
                // shown off.
                if (isChecked) {
                    // With both flags off the dialog asks to turn missed-call replies on, but
                    // show() doesn't block, so the steps below save this row as on at once; Yes
                    // then sets "missedcall", and No undoes the save.
                    if (!ServiceModel.getInstance().fetchBoolean("missedcall") && !ServiceModel.getInstance().fetchBoolean("sms")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.app_name_sms)
                                .setMessage(R.string.enable_auto_reply_for_missed_calls).setCancelable(false)
                                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ServiceModel.getInstance().store("missedcall", true);
                                        tbutton.setChecked(true);
                                    }
                                }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The row was saved as on, and the rebind has already shown it as
                                // off, so unchecking may fire nothing; the off branch's writes are
                                // made here.
                                tbutton.setChecked(false);
                                ServiceModel.getInstance().store("smsforward", "");
                                sms.open();
                                sms.updatesms(rowid, key, 0);
                                sms.close();
                                notifyDataSetChanged();
                            }
                        });
                        builder.show();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - Template Enabled!"));
                    ServiceModel.getInstance().store("smsforward", key);
                    sms.open();
                    sms.updatesms(rowid, key, 1);
                    sms.close();
                    autoreplytext.setTextColor(Color.parseColor("#000000"));
                    notifyDataSetChanged();
                } else {
                    // Turning off goes through only while both flags are off; then the reply is
                    // cleared and the row marked 0.
                    if (!ServiceModel.getInstance().fetchBoolean("missedcall") && !ServiceModel.getInstance().fetchBoolean("sms")) {
                        ServiceModel.getInstance().store("smsforward", "");
                        sms.open();
                        sms.updatesms(rowid, key, 0);
                        sms.close();
                        autoreplytext.setTextColor(Color.parseColor("#939393"));
                        notifyDataSetChanged();
                        Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - Template Disabled!"));

                    } else {
                        // While either flag is on a row can't be turned off: the switch is set
                        // back, which fires this listener again on its on branch and rewrites the
                        // same text with status 1.
                        tbutton.setChecked(true);
                    }
                }
            }
        });
        RelativeLayout l = (RelativeLayout) view.findViewById(R.id.mainlayout);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("rowid", rowid);
                bundle.putString("keyword", key);
                // The status passed on comes from the switch as shown, not from the row's stored
                // status.
                if (tbutton.isChecked()) {
                    bundle.putInt("status", 1);
                } else {
                    bundle.putInt("status", 0);
                }
                Intent i = new Intent(mcontext, EditSMS.class);
                i.putExtras(bundle);
                // Lets the activity start from a context that may not be an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mcontext.startActivity(i);
            }
        });
    }

    /**
     * Rebinds every row so switches and colours are worked out again from the current ServiceModel
     * values.
     */
    public void updateAdapter() {
        notifyDataSetChanged();
    }
}
