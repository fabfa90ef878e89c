/*
 * Screen where the user adds phone numbers to a block list and sees the numbers already stored.
 * onCreate wires the views, hooks the save button to storeNumberToBlock and fills the list once.
 * Each successful save writes through BlockedNumbers and then reloads the list through
 * fetchBlockedNumberList. Each step opens its own BlockedNumbers instance rather than sharing one,
 * and Answers events record views and saves.
 */
package com.evlador.sms.autoreplysms;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evlador.sms.autoreplysms.adapters.BlockedNumbersAdapter;
import com.evlador.sms.autoreplysms.db.BlockedNumbers;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.hbb20.CountryCodePicker;

public class BlockList extends AppCompatActivity {

    private Toolbar mToolbar;
    private EditText numberToBlock;
    /**
     * Supplies the country code that is stored alongside the typed number; the number text itself
     * is saved without it.
     */
    private CountryCodePicker ccp;
    private Button save;
    private ListView listOfNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.block_list_screen_title);
        setSupportActionBar(mToolbar);
        // Shows the Up arrow; its press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        numberToBlock = (EditText) findViewById(R.id.pickNumberToBlock);
        save = (Button) findViewById(R.id.btnSave);
        listOfNum = (ListView) findViewById(R.id.listOfNumber);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storeNumberToBlock();
            }
        });

        // Loads the stored numbers so the list is filled before the user adds anything.
        fetchBlockedNumberList();

        Answers.getInstance().logCustom(new CustomEvent("BlockList - Viewed!"));

    }

    /**
     * Validates the typed number, rejects duplicates, and stores it with the selected country
     * code; on success it clears the field and reloads the list. Invalid or empty input returns
     * with no message.
     */
    private void storeNumberToBlock() {
        String number = numberToBlock.getText().toString().trim();

        // The check runs on the trimmed text, so spaces around the number don't count against it.
        if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {                      // **** to check if it is a valid phone number
            if (number.length() > 0) {                        // **** to check if the edittext box has a number is it empty or not. if not save the number

                // A fresh BlockedNumbers is opened for this save only and is closed below,
                // whichever branch runs.
                BlockedNumbers blockedNumbers = new BlockedNumbers(getApplicationContext());
                blockedNumbers.open();

                if (!blockedNumbers.checkIfNumberExists(number)) {                                               // **** to check if it exists or not
                    // Country code and number go in as two separate values, the picker's code and
                    // the digits as typed, rather than one joined string.
                    blockedNumbers.numberToBlock(ccp.getSelectedCountryCode(), number);

                    Toast.makeText(this, R.string.number_saved, Toast.LENGTH_SHORT).show();
                    // Clearing the text lets the hint show again, ready for the next number.
                    numberToBlock.setText(null);
                    numberToBlock.setHint(getString(R.string.pick_a_number_to_block));

                    fetchBlockedNumberList();

                    Answers.getInstance().logCustom(new CustomEvent("BlockList - Number Blocked!"));

                } else {
                    // **** if it already exists
                    Toast.makeText(this, R.string.number_already_exists, Toast.LENGTH_SHORT).show();
                }

                blockedNumbers.close();
            }
        }
    }

    /**
     * Binds every stored number to the list through BlockedNumbersAdapter. With rows present, the
     * cursor is handed to the adapter and left open for it to read, in place of the previous
     * adapter's cursor, which is closed; with none, the cursor is closed and the list keeps
     * whatever adapter it already had. The database is closed either way.
     */
    private void fetchBlockedNumberList() {
        BlockedNumbers blockedNumbers = new BlockedNumbers(getApplicationContext());
        blockedNumbers.open();

        Cursor cursor = blockedNumbers.fetchAllBlockedNumbers();
        if (cursor.getCount() > 0) {
            // **** Bind the cursor to the arrayadapter
            if (listOfNum.getAdapter() != null) {
                ((BlockedNumbersAdapter) listOfNum.getAdapter()).getCursor().close();
            }
            BlockedNumbersAdapter blockedNumbersAdapter = new BlockedNumbersAdapter(BlockList.this, cursor, 0);
            listOfNum.setAdapter(blockedNumbersAdapter);
            blockedNumbers.close();

        }else{
            cursor.close();
            blockedNumbers.close();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here, so the toolbar shows only the Up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back and leaves this screen; the call still falls through to the
            // superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
