/*
 * Starts whatever activity the manifest marks as the launcher, prints its visible text, then walks
 * the toolbar menu and checks that each of the first four items starts the screen listed at the
 * same index. The screens array must follow the menu order. The fifth item's title is printed but
 * its action is not run.
 */
package com.evlador.sms.autoreplysms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does for the launcher intent and prints what its screen shows; the
 * README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensAndItsMenuReachesEveryScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity with ACTION_MAIN and CATEGORY_LAUNCHER, limited to the app's own
        // package, returns the manifest's launcher entry; its class is then loaded by name so no
        // activity is hard-coded.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        print(activity.getWindow().getDecorView());
        // Runs pending main-looper work before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        Class<?>[] screens = {AddTemplate.class, MissedcallForward.class, Redirect.class, BlockList.class};
        for (int i = 0; i < screens.length; i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each iteration checks only
            // the intent started by its own menu item.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        System.out.println("menu: " + menu.getItem(4).getTitle());
        controller.destroy();
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so text inside hidden containers is not printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their non-empty labels and contents are
        // printed along with plain text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
