/*
 * Screen for adding a keyword auto-reply template, or, when started from a MessageTemplateAdapter
 * row with "source" set to "adapter", for editing or deleting that row ("rowid", with its
 * "keyword", "template" and "status"). Save refuses an empty keyword or template and a keyword that
 * another row already holds; otherwise it inserts (enabled) or updates through MessageTemplate and
 * finishes.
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

import com.evlador.sms.autoreplysms.db.MessageTemplate;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AddTemplate extends AppCompatActivity {

    private Toolbar mToolbar;
    private EditText keyword, template;
    private Button save;
    /**
     * True when editing the row rowid; its status is written back unchanged.
     */
    private boolean edit;
    private int rowid, status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addtemplate);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.keyword_template_screen);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        keyword = (EditText) findViewById(R.id.keywordtext);
        template = (EditText) findViewById(R.id.templatetext);
        save = (Button) findViewById(R.id.savetemplate);

        Bundle b = getIntent().getExtras();
        edit = b != null && "adapter".equals(b.getString("source"));
        if (edit) {
            rowid = b.getInt("rowid");
            status = b.getInt("status");
            keyword.setText(b.getString("keyword"));
            template.setText(b.getString("template"));
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savetemplate();
            }
        });
        Answers.getInstance().logCustom(new CustomEvent("AutoReply to keyword - Add Template Viewed!"));
    }

    private void savetemplate() {
        String key = keyword.getText().toString().trim();
        String msg = template.getText().toString().trim();
        if (key.equals("") || msg.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.enter_keyword_and_template, Toast.LENGTH_SHORT).show();
            return;
        }
        MessageTemplate db = new MessageTemplate(getApplicationContext());
        db.open();
        // A keyword that another row holds is refused; the edited row may keep its own.
        Cursor c = db.getmatchingtemplate(key);
        boolean taken = c != null && !(edit && c.getInt(c.getColumnIndex(MessageTemplate.KEY_ROWID)) == rowid);
        if (c != null) {
            c.close();
        }
        if (taken) {
            db.close();
            Toast.makeText(getApplicationContext(), R.string.keyword_already_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        if (edit) {
            db.updateTemplate(rowid, key, msg, status);
        } else {
            db.insertTemplate(key, msg, 1);
        }
        db.close();
        Toast.makeText(getApplicationContext(), R.string.template_saved, Toast.LENGTH_SHORT).show();
        Answers.getInstance().logCustom(new CustomEvent(edit ? "AutoReply to keyword - Template Updated!" : "AutoReply to keyword - Template Added!"));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only an existing template can be deleted.
        if (edit) {
            getMenuInflater().inflate(R.menu.defaultmenu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.deletetemplate:
                deletetemplate();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before deleting the edited template, then closes the screen.
     */
    private void deletetemplate() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_delete)
                .setMessage(R.string.delete_template_msg)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageTemplate db = new MessageTemplate(getApplicationContext());
                        db.open();
                        db.deleteTemplate(rowid);
                        db.close();
                        Toast.makeText(getApplicationContext(), R.string.template_deleted, Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logCustom(new CustomEvent("AutoReply to keyword - Template Deleted!"));
                        finish();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
