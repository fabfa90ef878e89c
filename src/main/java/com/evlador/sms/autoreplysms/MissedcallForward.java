/*
 * Manages automatic SMS replies to missed calls. A switch turns on a "driving mode" reply whose
 * text is edited in a field, and a list shows reply templates kept in the SMSForward database.
 * onCreate seeds four default templates on first launch, loads or sets up the driving-mode message
 * in ServiceModel, builds the list through setadapter, then sets the switch from two stored flags.
 * Turning the switch on goes through enableDrivingMode, which needs the ADS_FREE flag and may ask
 * to enable missed-call replies first. Adding a template and coming back to the screen both finish
 * the activity and start it again from its own intent, so the list is rebuilt from the database.
 */
package com.evlador.sms.autoreplysms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.sms.autoreplysms.adapters.AutoReplyAdapter;
import com.evlador.sms.autoreplysms.db.SMSForward;
import com.evlador.sms.autoreplysms.models.ServiceModel;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class MissedcallForward extends AppCompatActivity {

	 /**
	  * Keys under which the switch state and the message text are kept in ServiceModel; being
	  * public, they can be read from other classes.
	  */
	 public static final String DRIVING_MODE = "DRIVING_MODE";
	 public static final String DRIVING_MODE_MSG = "DRIVING_MODE_MSG";
	 Switch drivingMode;
	 TextView ptext;
	 EditText drivingModeMsg;
	 Toolbar mToolbar;
	 ListView autoreplylist;
	
	 /**
	  * Assigned only when the database holds at least one template and stays null otherwise, which
	  * is why later uses check it first.
	  */
	 AutoReplyAdapter adapter;

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missedcallforward);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.l_missedcall_auto_reply);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		drivingMode = (Switch) findViewById(R.id.drivingModeSwitch);
		ptext = (TextView) findViewById(R.id.smspromtmsg);
		autoreplylist = (ListView) findViewById(R.id.autoreplylist);
		drivingModeMsg = (EditText) findViewById(R.id.drivingModeMsg);
		autoreplylist.setDivider(null);
		
		 // The firsttimelaunch flag is set by adddefaultmessages itself, so the defaults are
		 // inserted once; if that stored flag were ever false again, they would be inserted again
		 // next to the existing rows.
		 if(!ServiceModel.getInstance().fetchBoolean("firsttimelaunch"))
         {
			 adddefaultmessages();
         }
		 // A null fetch means no message was ever saved, so the default string resource is shown
		 // and stored at once; a stored empty string is not null and is shown as it is.
		 if (ServiceModel.getInstance().fetch(DRIVING_MODE_MSG) == null) {
			 drivingModeMsg.setText(R.string.driving_mode_message);
             ServiceModel.getInstance().store(DRIVING_MODE_MSG, drivingModeMsg.getText().toString().trim());
         } else {
        	 drivingModeMsg.setText(ServiceModel.getInstance().fetch(DRIVING_MODE_MSG));
         }
		 setadapter();

		// The switch shows on only when both missed-call replies and driving mode are stored as
		// true. These setChecked calls run before the listener is attached below, so restoring the
		// state does not run enableDrivingMode or log a disable event.
		if (ServiceModel.getInstance().fetchBoolean("missedcall") && ServiceModel.getInstance().
				fetchBoolean(DRIVING_MODE)) {
			drivingModeMsg.setEnabled(true);
			drivingMode.setChecked(true);
		} else {
			drivingModeMsg.setEnabled(false);
			drivingMode.setChecked(false);
		}

		drivingModeMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME Done action is handled and consumed, and other actions return false
				// for default handling. A blank entry is not stored; unchecking the switch, if it
				// was on, makes its listener disable the field and store DRIVING_MODE as false.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (drivingModeMsg.getText().toString().trim().length() > 0) {
						ServiceModel
								.getInstance()
								.store(DRIVING_MODE_MSG, drivingModeMsg.getText()
										.toString().trim());
						Toast.makeText(MissedcallForward.this, R.string.toast_template_added, Toast.LENGTH_SHORT).show();
                        hideKeyboard();
					} else {
                        hideKeyboard();
						Toast.makeText(MissedcallForward.this, "Please enter the driving mode message",
								Toast.LENGTH_SHORT).show();
						drivingMode.setChecked(false);
					}
					return true;
				}
				return false;
			}
		});
		drivingMode
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning on is left to enableDrivingMode, which may set the switch back
						// off; turning off only disables the field and stores false, and leaves
						// the missedcall flag as it is.
						if(isChecked){
							enableDrivingMode();
						} else {
							drivingModeMsg.setEnabled(false);
							ServiceModel.getInstance().store(DRIVING_MODE, false);
							Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - DriveMode Disabled!"));
						}
					}
				});
		Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - Viewed!"));
	}
	
	/**
	 * There are three outcomes. Without ADS_FREE, the switch is reset and an upgrade notice is
	 * shown. With missed-call replies already on, DRIVING_MODE is stored true directly. Otherwise
	 * a non-cancelable dialog asks first: Yes stores both flags as true, and No stores false and
	 * unchecks the switch.
	 */
	private void enableDrivingMode() {
		if(ServiceModel.getInstance().fetchBoolean("ADS_FREE")) {
			drivingModeMsg.setEnabled(true);
			if(!ServiceModel.getInstance().fetchBoolean("missedcall"))
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(MissedcallForward.this);
				builder.setTitle(R.string.title_alert)
						.setMessage(R.string.enable_auto_reply_for_missed_calls)
						.setCancelable(false)
						.setPositiveButton(R.string.btn_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int which) {
										ServiceModel.getInstance().store("missedcall", true);
										ServiceModel.getInstance().store(DRIVING_MODE, true);
										drivingMode.setChecked(true);
										Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - DriveMode Enabled!"));
										// The list is refreshed only when a smsforward value is
										// stored and an adapter exists.
										if (ServiceModel.getInstance().fetch("smsforward") != null) {
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
										}
									}

								})
						.setNegativeButton(R.string.btn_no,
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										ServiceModel.getInstance().store(DRIVING_MODE, false);
										dialog.cancel();
										drivingMode.setChecked(false);
									}
								});
				builder.show();
			} else {
				ServiceModel.getInstance().store(DRIVING_MODE, true);
			}
		} else {
			// Unchecking here fires the listener's off branch, so DRIVING_MODE is stored false and
			// a disable event is logged before the notice appears.
			drivingMode.setChecked(false);
			alertDialog(getString(R.string.upgrade_to_premium_msg));
		}
	}
	
	  /**
	   * One-button dialog used for the premium notice; because cancel is off, only its dismiss
	   * button closes it.
	   */
	  private void alertDialog(String msg) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(MissedcallForward.this);
			builder.setTitle(R.string.app_name_sms)
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("dismiss",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									dialog.cancel();
								}
							});
			builder.show();
		}
	 /**
	  * Opens its own SMSForward connection, inserts the four resource strings, closes it, and only
	  * then marks first launch as done.
	  */
	 private void adddefaultmessages()
	    {
	    	SMSForward db = new SMSForward(getApplicationContext());
	    	 db.open();
	    	 db.insertsms(getString(R.string.driving), 0);
	    	 db.insertsms(getString(R.string.meeting), 0);
	    	 db.insertsms(getString(R.string.busy), 0);
	    	 db.insertsms(getString(R.string.call_you_later), 0);
	    	 db.close();
	    	 ServiceModel.getInstance().store("firsttimelaunch",true);
	    }
	    /**
	     * The cursor must stay open while the adapter reads it, so only the empty case closes it
	     * here; the adapter's cursor is closed in onDestroy. The nomessages flag records whether
	     * any template exists, and the empty case shows the prompt text instead of the list.
	     */
	    private void setadapter()
	    {
	    	 SMSForward db = new SMSForward(getApplicationContext());
		     db.open();
		     Cursor c = db.fetchAllsms();
			  if(c.getCount() > 0)
			  {
				  adapter = new AutoReplyAdapter(MissedcallForward.this, c, 0);
		    	  autoreplylist.setAdapter(adapter);
		    	  ServiceModel.getInstance().store("nomessages",false);
			  }else
			  {
				  c.close();
				  ptext.setVisibility(View.VISIBLE);
				  ServiceModel.getInstance().store("nomessages",true);
			  }
			  db.close();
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
	        getMenuInflater().inflate(R.menu.missedcallforwardmenu, menu);
	        return true;
	    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
         // addmessage opens the template dialog, and the Up arrow acts like back.
         if (id == R.id.addmessage) {
           opendialog();
            return true;
        }else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
	 /**
	  * Input is trimmed before both the duplicate check and the insert, so " Busy " and "busy"
	  * count as the same template. On success the activity restarts, so setadapter reads the new
	  * row.
	  */
	 private void opendialog()
	    {
		 final Dialog dl = new Dialog(MissedcallForward.this);
         dl.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dl.setContentView(R.layout.addmessagedialog);
         dl.setCanceledOnTouchOutside(true);
         final EditText emsg = (EditText) dl.findViewById(R.id.editautoreplytext);
         // Puts the cursor after any text the layout already placed in the field.
         emsg.setSelection(emsg.getText().length());
         Button add = (Button) dl.findViewById(R.id.btnmsgsave);
         add.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 if ((emsg.getText().toString().trim() == null) || (emsg.getText().toString().trim().equals("")) )
                 {
                     Toast.makeText(getApplicationContext(), R.string.enter_auto_reply_template, Toast.LENGTH_SHORT).show();
                 }
                 else
                 {
                     SMSForward db = new SMSForward(getApplicationContext());
                     db.open();
                     if(db.checkifmessageexists(emsg.getText().toString().trim().toLowerCase()))
                     {
                         db.close();
                         Toast.makeText(getApplicationContext(), R.string.template_already_exists, Toast.LENGTH_SHORT).show();
                     }
                     else
                     {
                         // The text is stored lowercased, the same form the duplicate check
                         // looks for.
                         db.insertsms(emsg.getText().toString().trim().toLowerCase(), 0);
                         db.close();

                         Answers.getInstance().logCustom(new CustomEvent("AutoReply to MissedCalls - Template Added!"));
                         Toast.makeText(getApplicationContext(), R.string.template_saved, Toast.LENGTH_SHORT).show();
                         dl.dismiss();

                         finish();
                         startActivity(getIntent());
                     }
                 }
             }
         });
         dl.show();
	        
	    }
	  /**
	   * Every return from another screen rebuilds the activity, so the template list and the
	   * switch state are read fresh from storage.
	   */
	  @Override
	    public void onRestart()
	    {
	        super.onRestart();
	    	finish();
	        startActivity(getIntent());
	    }
	  /**
	   * The rebuilt screen reads a cursor of its own, so this one goes with the screen.
	   */
	  @Override
	    protected void onDestroy()
	    {
	        super.onDestroy();
	        if (adapter != null) {
	            adapter.getCursor().close();
	        }
	    }
		 /**
		  * Hides the soft keyboard for whichever view has focus; nothing happens when no view is
		  * focused, and any exception is printed rather than thrown.
		  */
		 public void hideKeyboard() {
	        try {
	            View view = this.getCurrentFocus();
	            if (view != null) {
	                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

}
