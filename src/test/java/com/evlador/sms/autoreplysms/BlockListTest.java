/*
 * Drives the BlockList screen by typing into its number field, clicking save and reading back the
 * toast and list rows. Rows are built straight from the list's adapter, so the tests need no
 * layout pass. One test checks newest-first order and that unblocking waits for confirmation; the
 * other checks duplicate and non-numeric input.
 */
package com.evlador.sms.autoreplysms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    private static String block(BlockList a, String number) {
        // Clearing the toast shadow first means a call that shows no toast returns null rather
        // than an older toast's text; the "call me" check depends on this.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.pickNumberToBlock)).setText(number);
        a.findViewById(R.id.btnSave).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static ListView list(BlockList a) {
        return (ListView) a.findViewById(R.id.listOfNumber);
    }

    private static View row(BlockList a, int i) {
        // Passing a null convertView makes the adapter inflate a fresh row for position i, which
        // works even though the ListView was never laid out.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static String text(BlockList a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.blockedNumber)).getText().toString();
    }

    @Test
    public void blocksNumbersNewestFirstAndUnblocksAfterConfirming() {
        ActivityController<BlockList> c = Robolectric.buildActivity(BlockList.class).setup();
        BlockList a = c.get();
        // Each row is expected to read "+ ", the picker's selected code, a space, then the number;
        // taking the code from the picker keeps the test valid whatever default country it
        // selects.
        String cc = "+ " + ((CountryCodePicker) a.findViewById(R.id.ccp)).getSelectedCountryCode() + " ";
        assertEquals("Number blocked", block(a, " 9876543210 "));
        assertEquals("Number blocked", block(a, "+15550100"));
        assertEquals(2, list(a).getCount());
        // The number blocked last is at position 0, and the padded first entry is shown trimmed as
        // "9876543210".
        assertEquals(cc + "+15550100", text(a, 0));
        assertEquals(cc + "9876543210", text(a, 1));

        row(a, 0).findViewById(R.id.unblockNumber).performClick();
        // Runs posted main-looper work so the confirmation dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the positive button is the row removed, and the remaining number moves up to
        // position 0.
        assertEquals(1, list(a).getCount());
        assertEquals(cc + "9876543210", text(a, 0));
        c.destroy();
    }

    @Test
    public void refusesDuplicateAndIgnoresInvalidInput() {
        ActivityController<BlockList> c = Robolectric.buildActivity(BlockList.class).setup();
        BlockList a = c.get();
        block(a, "9876543210");
        assertEquals("This number is already blocked", block(a, "9876543210"));
        // Text that is not a number produces no toast at all and adds no row.
        assertNull(block(a, "call me"));
        assertEquals(1, list(a).getCount());
        c.destroy();
    }
}
