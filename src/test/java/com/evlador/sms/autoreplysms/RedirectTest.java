/*
 * Tests Redirect, which stores a forwarding phone number and lets the user register or unregister
 * an email address. save() types a number, clicks save and runs the looper, returning the latest
 * toast or null if none was shown. The toast names whichever of "smsenabled" and "callenable" is
 * set; with neither set the number is still stored but an alert appears whose positive button
 * opens SMSreplySettings. alertOpens() confirms that alert and returns the class the next intent
 * starts.
 */
package com.evlador.sms.autoreplysms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.evlador.sms.autoreplysms.models.ServiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RedirectTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ServiceModel sm() {
        return ServiceModel.getInstance();
    }

    private static String save(Redirect a, String number) {
        // Clearing the toast shadow lets a save that shows no toast return null instead of an
        // earlier toast.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.phone_num)).setText(number);
        a.findViewById(R.id.save_txt).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String next(Redirect a) {
        // Returns the started class name and removes that intent, so each check sees only the
        // newest start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String alertOpens(Redirect a) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return next(a);
    }

    @Test
    public void savesNumberRegistersAndUnregistersEmail() {
        sm().store("smsenabled", true);
        sm().store("GmailAccount", "me@example.com");
        sm().store("regdone", true);
        ActivityController<Redirect> c = Robolectric.buildActivity(Redirect.class).setup();
        Redirect a = c.get();
        View register = a.findViewById(R.id.email_txt), unregister = a.findViewById(R.id.email_txt1);
        // With an address stored and "regdone" set, the register view is hidden.
        assertFalse(register.isShown());
        assertEquals("Number saved for SMS forwarding", save(a, "9876543210"));
        assertEquals("9876543210", sm().fetch("phoneno"));

        unregister.performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Unregistering removes "GmailAccount", clears "regdone" and swaps which email view is
        // visible.
        assertFalse(sm().fetch("GmailAccount") != null || sm().fetchBoolean("regdone"));
        assertTrue(register.isShown() && !unregister.isShown());
        register.performClick();
        // Register now opens Activatemail.
        assertEquals(Activatemail.class.getName(), next(a));

        a.findViewById(R.id.clear_txt).performClick();
        // Clear removes the stored number.
        assertNull(sm().fetch("phoneno"));
        c.destroy();
    }

    @Test
    public void numberLengthAndForwardingStatesDecideTheOutcome() {
        ActivityController<Redirect> c = Robolectric.buildActivity(Redirect.class).setup();
        Redirect a = c.get();
        String invalid = "Please enter a valid phone number (6 to 13 digits)";
        // Accepted lengths are 6 to 13 digits: 5 and 14 are refused and nothing is stored, while 6
        // and 13 are accepted.
        assertEquals(invalid, save(a, "12345"));
        assertEquals(invalid, save(a, "12345678901234"));
        assertNull(sm().fetch("phoneno"));

        assertNull(save(a, "123456"));
        assertEquals("123456", sm().fetch("phoneno"));
        // With no forwarding mode on, saving shows no toast and the alert leads to
        // SMSreplySettings; the register view leads there too.
        assertEquals(SMSreplySettings.class.getName(), alertOpens(a));
        a.findViewById(R.id.email_txt).performClick();
        assertEquals(SMSreplySettings.class.getName(), alertOpens(a));

        sm().store("callenable", true);
        assertEquals("Number saved for call forwarding", save(a, "1234567890123"));
        sm().store("smsenabled", true);
        // With both modes on, the toast names both.
        assertEquals("Number saved for SMS and call forwarding", save(a, "1234567"));
        c.destroy();
    }
}
