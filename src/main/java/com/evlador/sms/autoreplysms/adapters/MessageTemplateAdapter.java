/*
 * Lists keyword reply templates, each row showing its keyword, its reply text and a switch bound
 * to the row's notifyStatus column. Flipping a switch writes the new status for that row alone
 * through MessageTemplate and recolours the row in place, so rows switch independently and nothing
 * is rebound. Tapping a row opens AddTemplate with the row's id, keyword, template, status and a
 * "source" of "adapter".
 */
package com.evlador.sms.autoreplysms.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.evlador.sms.autoreplysms.AddTemplate;
import com.evlador.sms.autoreplysms.R;
import com.evlador.sms.autoreplysms.db.MessageTemplate;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class MessageTemplateAdapter extends CursorAdapter {
    public MessageTemplateAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(R.layout.message_template, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
       final TextView keyword = (TextView) view.findViewById(R.id.keyword);
        final TextView msgtemplate = (TextView) view.findViewById(R.id.msgtemplate);
        final Switch tbutton = (Switch) view.findViewById(R.id.toggleButton);
        // Removed before the setChecked calls below, so binding a recycled view doesn't fire the
        // old row's handler and write to the database.
        tbutton.setOnCheckedChangeListener(null);
        String sms = cursor.getString(cursor.getColumnIndex("keyword"));
        final String key;
        // A '#' in the stored keyword shows as an apostrophe, e.g. "it#s" becomes "it's", and that
        // form is what updateTemplate saves back.
        if (sms.contains("#")) {
            key = sms.replaceAll("#", "'");
        } else {
            key = sms;
        }
        final int rowid = cursor.getInt(cursor.getColumnIndex("_id"));
        keyword.setText(key);
       final String mtemplate = cursor.getString(cursor.getColumnIndex("msg_template"));
        msgtemplate.setText(mtemplate);
        int status = cursor.getInt(cursor.getColumnIndex("notifyStatus"));
         // Only 0 is off; any other stored value, such as 1, shows as on, in black instead of
         // grey.
         if(status == 0){
            tbutton.setChecked(false);
             keyword.setTextColor(Color.parseColor("#939393"));
             msgtemplate.setTextColor(Color.parseColor("#939393"));
        }else {
            tbutton.setChecked(true);
             keyword.setTextColor(Color.parseColor("#000000"));
            msgtemplate.setTextColor(Color.parseColor("#000000"));
        }
        final MessageTemplate msg = new MessageTemplate(context);
        tbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change rewrites keyword, template and status for the row by its _id,
                // opening and closing the helper around that single update.
                if(isChecked){
                    msg.open();
                    msg.updateTemplate(rowid,key,mtemplate,1);
                    msg.close();
                    keyword.setTextColor(Color.parseColor("#000000"));
                    msgtemplate.setTextColor(Color.parseColor("#000000"));
                    Answers.getInstance().logCustom(new CustomEvent("AutoReply to keyword - Template Enabled!"));

                }else{
                    msg.open();
                    msg.updateTemplate(rowid,key,mtemplate,0);
                    msg.close();
                    keyword.setTextColor(Color.parseColor("#939393"));
                    msgtemplate.setTextColor(Color.parseColor("#939393"));
                    Answers.getInstance().logCustom(new CustomEvent("AutoReply to keyword - Template Disabled!"));

                }
            }
        });

        RelativeLayout l = (RelativeLayout) view.findViewById(R.id.rlayout);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("rowid", rowid);
                bundle.putString("source", "adapter");
                bundle.putString("keyword", key);
                bundle.putString("template", mtemplate);
                // The status sent is the switch as shown now, which may differ from the cursor if
                // the user toggled it since the last bind.
                if(tbutton.isChecked()){
                    bundle.putInt("status", 1);

                }else{
                    bundle.putInt("status", 0);
                }
                Intent i = new Intent(context, AddTemplate.class);
                i.putExtras(bundle);
                // Lets the activity start from a context that isn't an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }

}
