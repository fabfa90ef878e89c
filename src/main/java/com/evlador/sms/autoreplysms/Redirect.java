/*
 * Settings screen for SMS and call-log forwarding. It holds a phone number that is saved to or
 * cleared from ServiceModel under phoneno, and an email registration shown as either a register or
 * an unregister button. visibility chooses the button from the regdone flag and runs in both
 * onCreate and onResume, so the buttons update after returning from Activatemail. Saving a number
 * or registering checks the smsenabled and callenable flags, and when both are off it offers to
 * open SMSreplySettings.
 */
package com.evlador.sms.autoreplysms;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.sms.autoreplysms.models.ServiceModel;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class Redirect extends AppCompatActivity {
    public static String to;
    /**
     * Set to the current instance in onCreate, so it holds the most recently created screen.
     */
    public static Redirect redirect;
    EditText num;
    Button save, clear, register, unregister;
    TextView mail;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward);
        redirect = this;
        num = (EditText) findViewById(R.id.phone_num);
        save = (Button) findViewById(R.id.save_txt);
        mail = (TextView) findViewById(R.id.mail_txt);
        clear = (Button) findViewById(R.id.clear_txt);
        register = (Button) findViewById(R.id.email_txt);
        unregister = (Button) findViewById(R.id.email_txt1);
        // Runs before the toolbar is set up; it only needs the buttons and the mail view found
        // above.
        visibility();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.l_sms_forward);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The saved email account and number are shown if present; otherwise the fields keep their
        // layout contents.
        if (ServiceModel.getInstance().fetch("GmailAccount") != null) {

            mail.setText(ServiceModel.getInstance().fetch("GmailAccount"));
        }
        if (ServiceModel.getInstance().fetch("phoneno") != null) {

            num.setText(ServiceModel.getInstance().fetch("phoneno"));
        }
        num.setSelection(num.getText().toString().length());
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String phone = num.getText().toString();

                // The accepted length is 6 to 13 characters inclusive, counting any symbols,
                // without trimming. "12345" (5) is rejected, "+1234567890" (11) is accepted, and a
                // 14-character entry is rejected. An empty field also fails the length test.
                if (num.getText().toString().isEmpty() || (num.getText().toString().length() < 6 || num.getText().toString().length() > 13)) {

                    Toast.makeText(getApplicationContext(), R.string.toast_to_valid_number, Toast.LENGTH_SHORT).show();

                } else {

                    // The prompt does not stop the save: the number is stored below whether or not
                    // the dialog is shown.
                    if (!ServiceModel.getInstance().fetchBoolean("smsenabled") && !ServiceModel.getInstance().fetchBoolean("callenable"))
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(Redirect.this);

                        builder.setTitle(R.string.title_alert);
                        builder.setMessage(R.string.enable_call_sms_fwd);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent smssetting = new Intent(Redirect.this, SMSreplySettings.class);
                                startActivity(smssetting);
                            }
                        });
                        builder.show();
                    }
                    ServiceModel.getInstance().store("phoneno", phone);
                    // The toast names which forwarding the number applies to; when both flags are
                    // off, no toast or event follows, only the prompt above.
                    if (ServiceModel.getInstance().fetchBoolean("smsenabled") && !ServiceModel.getInstance().fetchBoolean("callenable")) {

                        Toast.makeText(getApplicationContext(), R.string.number_saved_for_sms_fwd, Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - Number Saved For ALL SMS Forwarding"));
                    } else if (ServiceModel.getInstance().fetchBoolean("callenable") && !ServiceModel.getInstance().fetchBoolean("smsenabled")) {
                        Toast.makeText(getApplicationContext(), R.string.number_saved_for_call_fwd, Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - Number Saved For CALL Logs Forwarding"));
                    } else if (ServiceModel.getInstance().fetchBoolean("smsenabled") && ServiceModel.getInstance().fetchBoolean("callenable")) {
                        Toast.makeText(getApplicationContext(), R.string.number_saved_for_both, Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - Number Saved For Calls and SMS"));
                    }

                    num.setSelection(num.getText().toString().length());
                }

            }

        });
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Registration opens Activatemail only when SMS or call forwarding is on;
                // otherwise the same settings prompt as for saving appears.
                if (!ServiceModel.getInstance().fetchBoolean("smsenabled") && !ServiceModel.getInstance().fetchBoolean("callenable"))
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Redirect.this);

                    builder.setTitle(R.string.title_alert);
                    builder.setMessage(R.string.enable_call_sms_fwd);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent smssetting = new Intent(Redirect.this, SMSreplySettings.class);
                            startActivity(smssetting);
                        }
                    });
                    builder.show();
                }
                else {
                    Intent mail = new Intent(Redirect.this, Activatemail.class);
                    startActivity(mail);
                }
            }
        });
        unregister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Built with the platform AlertDialog in its light device theme, not the support
                // builder used for the other prompts.
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(Redirect.this,
                        android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                alertDialog.setTitle(getString(R.string.unregister));
                alertDialog.setMessage(getString(R.string.unregister_msg));

                // Yes clears regdone, calls Activatemail.clearaccount, and swaps the buttons and
                // email text directly instead of waiting for visibility in onResume.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ServiceModel.getInstance().store("regdone", false);
                        Activatemail.clearaccount();
                        Toast.makeText(getApplicationContext(), R.string.email_unregistered, Toast.LENGTH_SHORT).show();
                        unregister.setVisibility(View.GONE);
                        mail.setText("");
                        register.setVisibility(View.VISIBLE);
                        Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - Email Unregistered"));
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();

            }


        });
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A blank field does nothing; otherwise phoneno is stored as null, which the
                // loading code in onCreate treats as no saved number.
                if (!num.getText().toString().trim().isEmpty()) {
                    ServiceModel.getInstance().store("phoneno", null);
                    num.setText("");
                    Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - Number Removed"));
                }
            }
        });
        Answers.getInstance().logCustom(new CustomEvent("SMS Forwarding - Viewed!"));
    }
    @Override
    protected void onResume() {
        super.onResume();
       visibility();
    }
    /**
     * When regdone is true, it shows unregister and the stored GmailAccount. When false, it shows
     * register and calls Activatemail.clearaccount, which happens on every such run, including
     * each onResume.
     */
    private void visibility() {
        if (ServiceModel.getInstance().fetchBoolean("regdone")) {
            register.setVisibility(View.GONE);
            unregister.setVisibility(View.VISIBLE);
            mail.setText(ServiceModel.getInstance().fetch("GmailAccount"));
        } else {

            register.setVisibility(View.VISIBLE);
            unregister.setVisibility(View.GONE);
            Activatemail.clearaccount();
        }
    }
    /**
     * Finishes explicitly after the default back handling.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
         getMenuInflater().inflate(R.menu.helpmenu, menu);
         return true;
     }
    /**
     * Only the Up arrow is handled here; other help-menu items go to the default handling.
     */
    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         int id = item.getItemId();
         switch (id)
         {
             case android.R.id.home:
                 onBackPressed();
                 return true;
         }

         return super.onOptionsItemSelected(item);
     }
}
