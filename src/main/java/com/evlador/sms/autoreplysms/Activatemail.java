/*
 * Screen where the user registers the e-mail account that forwarding sends to. A valid address is
 * stored as "GmailAccount" with "regdone" true and the screen closes; anything else is refused with
 * a toast. Redirect calls clearaccount() to remove the stored account.
 */
package com.evlador.sms.autoreplysms;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlador.sms.autoreplysms.models.ServiceModel;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class Activatemail extends AppCompatActivity {

    private Toolbar mToolbar;
    private EditText mail;
    private Button register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activatemail);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.email_screen);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mail = (EditText) findViewById(R.id.mailid);
        register = (Button) findViewById(R.id.registerbutton);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = mail.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    Toast.makeText(getApplicationContext(), R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
                    return;
                }
                ServiceModel.getInstance().store("GmailAccount", address);
                ServiceModel.getInstance().store("regdone", true);
                Toast.makeText(getApplicationContext(), R.string.email_registered, Toast.LENGTH_SHORT).show();
                Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - Email Registered"));
                finish();
            }
        });
        Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - Email Viewed!"));
    }

    /**
     * Removes the stored account; a null value deletes the key.
     */
    public static void clearaccount() {
        ServiceModel.getInstance().store("GmailAccount", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
