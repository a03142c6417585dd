package com.veldavo.povarenok;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.EmailActivity;
import com.veldavo.povarenok.screens.InviteActivity;
import com.veldavo.povarenok.screens.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as its launcher would, with Robolectric as its host and the recipe site's
 * stand-in server behind the proxy settings, follows each screen it opens and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 * With -Demail=... it types that address into the e-mail screen as a user would and goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSite.start();
        // Without -Demail the e-mail screen is left to its user, and the run ends there.
        String email = System.getProperty("email", "");
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        // At most ten screens are followed, so a cycle of screens cannot keep the run going.
        for (int shown = 0; shown < 10; shown++) {
            final Activity current = screen.get();
            if (print(current)) {
                return;
            }
            if (current instanceof EmailActivity && !email.isEmpty()) {
                System.out.println("  > " + email);
                ((EditText) current.findViewById(R.id.etEmail)).setText(email);
                current.findViewById(R.id.btnLogin).performClick();
            } else if (current instanceof InviteActivity) {
                current.findViewById(R.id.btnPositive).performClick();
            }
            try {
                // waitUntil throws AssertionError on timeout, which is taken to mean a screen that
                // opens nothing without input.
                TestSite.waitUntil("the next screen", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return shadowOf(current).peekNextStartedActivity() != null;
                    }
                });
            } catch (AssertionError e) {
                System.out.println("(the app waits here for its user)");
                return;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            // The next screen is built from the started Intent, so it gets the extras the app
            // passed.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen.pause();   // as Android pauses a screen that the next one covers
            screen = Robolectric.buildActivity(type, next).setup();
        }
    }

    /** Prints the screen; true once it is the main screen with its recipes. */
    private static boolean print(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName());
        if (screen instanceof ActivityMain) {
            final GridView list = (GridView) screen.findViewById(R.id.main_list);
            TestSite.waitUntil("the recipes", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getCount() > 0;
                }
            });
            // Rows with id -1 are printed as "..." rather than as a recipe.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ItemRecipes recipe = (ItemRecipes) list.getAdapter().getItem(i);
                System.out.println(recipe.id == -1 ? "  ..." : "  " + recipe.date + "  " + recipe.title + " (" + recipe.author + ")");
            }
            return true;
        }
        printTexts(screen.getWindow().getDecorView());
        return false;
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their children, so only what the screen shows is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
