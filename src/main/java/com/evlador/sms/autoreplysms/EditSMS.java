/*
 * Screen for editing or deleting one auto-reply template stored through SMSForward. The launching
 * intent supplies the current text under "keyword", the row id under "rowid" and a status flag
 * under "status", which fill the text box and the fields used by save and delete. Saving rejects
 * empty text, apostrophes and text already held by a template, then updates the row. When status
 * is 1, the text is also written to ServiceModel under "smsforward", and deleting clears that
 * value. Each save or delete opens and closes its own SMSForward and finishes the activity on
 * success.
 */
package com.evlador.sms.autoreplysms;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlador.sms.autoreplysms.db.SMSForward;
import com.evlador.sms.autoreplysms.models.ServiceModel;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class EditSMS extends AppCompatActivity {
    EditText ed;
    Button bsave;
    Toolbar mToolbar;

    /**
     * Status flag from the intent. It is written back unchanged on update, and the value 1 decides
     * whether ServiceModel is updated too.
     */
    int status;
    /**
     * Database id of the template being edited, used by the update, the delete and the same-row
     * check on save.
     */
    int rowid;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.editsms);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.edit_missed_call_reply_screen);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ed = (EditText) findViewById(R.id.smsedittext);
        bsave = (Button) findViewById(R.id.savebutton);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            // A missing value, an empty string and the literal text "null" are all treated as
            // having no stored text.
            if (b.getString("keyword") == null || b.getString("keyword").equals("")
                    || b.getString("keyword").equals("null")) {
                ed.setText(b.getString(" "));
            } else {

                ed.setText(b.getString("keyword"));
            }

        }
        // Places the cursor after the last character, so typing continues the existing text.
        ed.setSelection(ed.getText().toString().length());
        rowid = b.getInt("rowid");
        status = b.getInt("status");

        bsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input counts as empty and is rejected with a prompt to enter a
                // template.
                if (!ed.getText().toString().trim().equals("") && ed.getText().toString().trim() != null) {

                    SMSForward db = new SMSForward(getApplicationContext());

                    db.open();                  // open the database

                    // Any text holding an apostrophe is refused here and gets the apostrophe toast
                    // from the final else branch.
                    if(!ed.getText().toString().equals("'") && !ed.getText().toString().contains("'")){

                        // steps to update the template

                        String smsmessage = null;
                        int smsid = 0;

                        // Looks up a stored row for the trimmed text. Its id and message decide
                        // whether this save keeps the template's own text or takes text that
                        // another row may hold.
                        Cursor c = db.getmatchingsms(ed.getText().toString().trim());
                        if (c != null) {
                            smsid = c.getInt(c.getColumnIndex("_id"));
                            smsmessage = c.getString(c.getColumnIndex("message"));
                            c.close();
                        }

                        // Same id and same text, ignoring case, means the matching row is this
                        // template, so it is updated directly. For example, editing row 5 while
                        // the lookup returns row 5 with "In a meeting" and the box holds "In a
                        // meeting" takes this branch.
                        if ((smsid == rowid)
                                && (smsmessage.equalsIgnoreCase(ed.getText().toString().trim()))) {
                            db.updatesms(rowid, ed.getText().toString().trim(), status);

                            db.close();                 // CLOSE the database
                            Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - Template Updated!"));

                            Toast.makeText(getApplicationContext(), R.string.toast_template_updated, Toast.LENGTH_LONG)
                                    .show();
                            // Only a status of 1 pushes the new text into ServiceModel, keeping
                            // the "smsforward" value equal to the saved template.
                            if (status == 1) {
                                ServiceModel.getInstance().store("smsforward", ed.getText().toString().trim());

                            }

                            // The screen closes only after an update. The duplicate and apostrophe
                            // paths leave it open so the user can change the text.
                            finish();
                        } else {
                            if(ed.getText().toString().equals("'") || ed.getText().toString().contains("'")){            // **** to check if the user has entered Apostrophe or not ****//
                                Toast.makeText(getApplicationContext(), R.string.apostrophe_not_allowed, Toast.LENGTH_SHORT).show();

                            }else{
                                // A stored template with this text blocks the save. For example,
                                // editing row 5 to the text already stored in row 3 shows the
                                // already-exists toast and leaves both rows unchanged.
                                if (db.checkifmessageexists(ed.getText().toString().trim())) {
                                    // ***** if message is existing
                                    db.close();
                                    Toast.makeText(getApplicationContext(), R.string.template_already_exists, Toast.LENGTH_LONG).show();

                                } else {
                                    // ***** if message is not existing

                                    // Updating the database

                                    db.updatesms(rowid, ed.getText().toString().trim(), status);

                                    db.close();

                                    Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - Template Updated!"));

                                    Toast.makeText(getApplicationContext(), R.string.toast_template_updated, Toast.LENGTH_LONG)
                                            .show();
                                    if (status == 1) {
                                        ServiceModel.getInstance().store("smsforward", ed.getText().toString().trim());
                                    }

                                    finish();

                                }

                            }

                        }

                    }else{
                        db.close();
                        Toast.makeText(getApplicationContext(), R.string.apostrophe_not_allowed, Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(getApplicationContext(), R.string.enter_auto_reply_template, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Logged once each time the screen is created, whether or not a save follows.
        Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - Edit Template Viewed!"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.defaultmenu, menu);
        // Returning true shows the inflated menu, which carries the delete action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.deletetemplate:
                // Deletion waits for confirmation in the dialog built by deletetemplate.
                deletetemplate(rowid);
                return true;

            case android.R.id.home:
                // Up finishes the screen directly, and any unsaved text is dropped.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before removing the template with the given row id. OK deletes it and
     * closes the screen, while Cancel only dismisses the dialog. Because the dialog is cancelable,
     * Back also dismisses it without deleting.
     */
    private void deletetemplate(final int rowid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_delete);
        builder.setMessage(R.string.delete_template_msg);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                SMSForward db = new SMSForward(getApplicationContext());

                db.open();

                db.deletesms(rowid);                           // finally do the operation : Deleting the template

                Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - Template Deleted!"));

                Toast.makeText(getApplicationContext(), R.string.template_deleted, Toast.LENGTH_SHORT).show();

                if(status == 1){
                    // Clears the "smsforward" value when the deleted template had status 1, so
                    // ServiceModel no longer holds its text.
                    ServiceModel.getInstance().store("smsforward", "");
                }

                db.close();

                finish();

            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

}
