/*
 * The launcher screen. Two switches store whether SMS forwarding ("smsenabled") and call
 * forwarding ("callenable") are on; the keyword auto-reply templates are listed through
 * MessageTemplateAdapter and read again each time the screen shows. The options menu leads to every
 * other screen and shows the log of sent messages.
 */
package com.evlador.sms.autoreplysms;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.evlador.sms.autoreplysms.adapters.MessageTemplateAdapter;
import com.evlador.sms.autoreplysms.adapters.SMSlogsAdapter;
import com.evlador.sms.autoreplysms.db.MessageLogs;
import com.evlador.sms.autoreplysms.db.MessageTemplate;
import com.evlador.sms.autoreplysms.models.ServiceModel;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class SMSreplySettings extends AppCompatActivity {

    private Toolbar mToolbar;
    private Switch smsForward, callForward;
    private ListView templateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smsreplysettings);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.app_name_sms);
        setSupportActionBar(mToolbar);

        smsForward = (Switch) findViewById(R.id.smsforwardswitch);
        callForward = (Switch) findViewById(R.id.callforwardswitch);
        templateList = (ListView) findViewById(R.id.templatelist);

        // The stored state is shown before the listeners are attached, so showing it stores nothing.
        smsForward.setChecked(ServiceModel.getInstance().fetchBoolean("smsenabled"));
        callForward.setChecked(ServiceModel.getInstance().fetchBoolean("callenable"));
        smsForward.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ServiceModel.getInstance().store("smsenabled", isChecked);
                Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - " + (isChecked ? "Enabled!" : "Disabled!")));
            }
        });
        callForward.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ServiceModel.getInstance().store("callenable", isChecked);
                Answers.getInstance().logCustom(new CustomEvent("Call Forwarding - " + (isChecked ? "Enabled!" : "Disabled!")));
            }
        });
        Answers.getInstance().logCustom(new CustomEvent("Settings - Viewed!"));
    }

    /**
     * Reads the templates again, so a template added or edited in AddTemplate shows on return; the
     * previous list's cursor is closed, as BlockList does. Setting the adapter reads the cursor, so
     * the database can be closed straight after.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MessageTemplate db = new MessageTemplate(getApplicationContext());
        db.open();
        if (templateList.getAdapter() != null) {
            ((MessageTemplateAdapter) templateList.getAdapter()).getCursor().close();
        }
        templateList.setAdapter(new MessageTemplateAdapter(this, db.fetchAllTemplates(), 0));
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settingsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addtemplate:
                startActivity(new Intent(this, AddTemplate.class));
                return true;
            case R.id.missedcallreply:
                startActivity(new Intent(this, MissedcallForward.class));
                return true;
            case R.id.smsforward:
                startActivity(new Intent(this, Redirect.class));
                return true;
            case R.id.blocklist:
                startActivity(new Intent(this, BlockList.class));
                return true;
            case R.id.smslogs:
                showLogs();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists every sent message, newest first, in a dialog; its cursor closes with the dialog.
     */
    private void showLogs() {
        MessageLogs logs = new MessageLogs(getApplicationContext());
        logs.open();
        final Cursor cursor = logs.fetchAllMessagesLogs();
        new AlertDialog.Builder(this)
                .setTitle(R.string.sent_messages)
                .setAdapter(new SMSlogsAdapter(this, cursor, 0), null)
                .setPositiveButton(R.string.btn_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cursor.close();
                    }
                })
                .show();
        logs.close();
        Answers.getInstance().logCustom(new CustomEvent("Message Logs - Viewed!"));
    }
}
