/*
 * Tests MissedcallForward: its list of auto-reply templates, the add dialog opened from the
 * toolbar, each row's toggle, and the driving-mode switch with its message field. add() opens the
 * dialog through the menu, fills it, saves and returns the latest toast. Results are read from the
 * list count, the SMSForward table and ServiceModel keys such as "smsforward", "missedcall",
 * "DRIVING_MODE", "DRIVING_MODE_MSG" and "ADS_FREE". What a toggle does depends on those keys, so
 * the order of store() calls and clicks in each test matters.
 */
package com.evlador.sms.autoreplysms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.evlador.sms.autoreplysms.db.SMSForward;
import com.evlador.sms.autoreplysms.models.ServiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MissedcallForwardTest {

    private static ServiceModel sm() {
        return ServiceModel.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MissedcallForward> start() {
        return Robolectric.buildActivity(MissedcallForward.class).setup();
    }

    private static ListView list(MissedcallForward a) {
        return (ListView) a.findViewById(R.id.autoreplylist);
    }

    private static String add(MissedcallForward a, String text) {
        // Runs pending main-looper work before the toolbar menu is used.
        idle();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.addmessage, 0);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editautoreplytext)).setText(text);
        d.findViewById(R.id.btnmsgsave).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void templatesAreSeededOnceAddedSelectedAndOpened() {
        ActivityController<MissedcallForward> c = start();
        // A first start shows four templates; after one is added and the screen restarted the
        // count is 5, not 9, so the four are not added again.
        assertEquals(4, list(c.get()).getCount());
        assertEquals("Please enter an auto reply template", add(c.get(), "  "));
        // Saved text is stored lowercased ("Back Soon" is read back as "back soon"), and this
        // lowercase text is expected to clash with one of the four starting templates.
        assertEquals("This template already exists", add(c.get(), "i am busy right now."));
        assertEquals("Template saved", add(c.get(), "Back Soon"));
        // A successful save finishes the activity, so the test starts it again to see the new row.
        assertTrue(c.get().isFinishing());
        c.destroy();

        c = start();
        MissedcallForward a = c.get();
        assertEquals(5, list(a).getCount());
        // Position 4 is the added template, last after the four starting ones.
        View r = list(a).getAdapter().getView(4, null, list(a));
        Switch t = (Switch) r.findViewById(R.id.autorepplytogglebutton);
        t.setChecked(true); // both modes off: saved as on, a dialog asks, the rebind shows it off
        // Binding the adapter again into the same view r makes the row show what was stored.
        list(a).getAdapter().getView(4, r, list(a));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        SMSForward db = new SMSForward(a).open();
        Cursor rows = db.fetchAllsms();
        rows.moveToLast();
        // Checks three values in one string: text "back soon", status 0 in the third column, and
        // an empty "smsforward", which is why the expected string ends in a space.
        assertEquals("back soon 0 ", rows.getString(1) + " " + rows.getInt(2) + " " + sm().fetch("smsforward"));
        rows.close();
        db.close();
        // With "missedcall" on, checking the toggle opens no dialog and makes this template the
        // "smsforward" value.
        sm().store("missedcall", true);
        t.setChecked(true);
        assertEquals("back soon", sm().fetch("smsforward"));
        r.findViewById(R.id.mainlayout).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(EditSMS.class.getName(), i.getComponent().getClassName());
        // Tapping the row opens EditSMS with the row's text, rowid 5 and status 1.
        assertEquals("back soon 5 1", i.getStringExtra("keyword") + " " + i.getIntExtra("rowid", 0) + " " + i.getIntExtra("status", 0));
        c.destroy();
    }

    @Test
    public void drivingModeNeedsPremiumThenConfirmsAndStoresMessage() {
        ActivityController<MissedcallForward> c = start();
        MissedcallForward a = c.get();
        Switch s = (Switch) a.findViewById(R.id.drivingModeSwitch);
        EditText msg = (EditText) a.findViewById(R.id.drivingModeMsg);
        s.setChecked(true);
        idle();
        // Without "ADS_FREE" the switch flips back off and a dialog shows the upgrade message.
        assertFalse(s.isChecked());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.upgrade_to_premium_msg), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.dismiss();

        sm().store("ADS_FREE", true);
        s.setChecked(true);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(s.isChecked() && sm().fetchBoolean("missedcall") && sm().fetchBoolean("DRIVING_MODE"));

        msg.setText(" On the road ");
        // The IME done action stores the trimmed message.
        msg.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("On the road", sm().fetch("DRIVING_MODE_MSG"));
        msg.setText(" ");
        msg.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A blank message turns driving mode off and keeps the previous message.
        assertFalse(s.isChecked() || sm().fetchBoolean("DRIVING_MODE"));
        assertEquals("On the road", sm().fetch("DRIVING_MODE_MSG"));
        s.setChecked(true); // "missedcall" is on now: no dialog
        assertTrue(sm().fetchBoolean("DRIVING_MODE"));
        c.destroy();
    }
}
