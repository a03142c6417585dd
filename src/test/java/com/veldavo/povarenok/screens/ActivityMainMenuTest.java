/*
 * Checks the main screen's side menu, sign-in and sign-out, the handling of a recipe result,
 * reconnection, the launch dialogs and the timer alarm, all against the stub site. setUp starts
 * the stub and stores an email before any activity exists. startMain records each controller and
 * waits for the first page, and tearDown destroys every recorded activity and resets the site's
 * version. Dialogs are driven by pressing a button and then idling the main looper. Started
 * activities are taken from the shadow's queue in launch order.
 */
package com.veldavo.povarenok.screens;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.data.ItemDish;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.RightMenuBufferData;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.LogoutDialogFragment;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.RateDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Left menu, profile, opening a recipe, back online, update/rating and the timer alarm of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller built here, so tearDown can destroy each activity even in a test that
     * starts two.
     */
    private final ArrayList<ActivityController<ActivityMain>> started = new ArrayList<>();
    private RecipeSiteServer server;

    @Before
    public void setUp() {
        server = TestSite.start();
        Preferences.init(app);
        Preferences.putString(Preferences.EMAIL, "anna@example.com");
    }

    @After
    public void tearDown() {
        // The version is reset because some tests raise it to trigger the update dialogs.
        server.setCurrentVersion("3.1.0");
        for (ActivityController<ActivityMain> c : started) {
            c.pause().stop().destroy();   // снимает подписку EventBus
        }
    }

    @Test
    public void profileShowsTheUserAndSignOutOpensTheEmailScreen() throws Exception {
        final ActivityMain main = startMain(new Intent(app, ActivityMain.class));
        final TextView profile = (TextView) main.findViewById(R.id.left_m_profile);
        // While signed out, the profile line shows the stored email.
        assertEquals("anna@example.com", profile.getText().toString());

        profile.performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(200, login.requestCode);
        Preferences.putString(Preferences.TOKEN, "demo0token0anna");   // это делает экран входа
        // The result carries why=kk; afterwards the screen loads the user's name from the site,
        // which the wait polls for.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("why", "kk"));
        TestSite.waitUntil("the user's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.getText().toString().equals("Анна Кулинарова");
            }
        });

        profile.performClick();
        // The logout dialog fragment is committed through the main looper, so the looper is idled
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment logout = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(LogoutDialogFragment.TAG);
        press((AlertDialog) logout.getDialog());
        // Confirming sign-out clears both the token and the email, then starts the email screen
        // for result 500.
        assertEquals("", Preferences.getString(Preferences.TOKEN));
        assertEquals("", Preferences.getString(Preferences.EMAIL));
        ShadowActivity.IntentForResult email = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EmailActivity.class.getName(), email.intent.getComponent().getClassName());
        assertEquals(500, email.requestCode);
        Preferences.putString(Preferences.EMAIL, "boris@example.com");
        // On return the profile shows whichever email is stored at that moment.
        shadowOf(main).receiveResult(email.intent, Activity.RESULT_OK, null);
        assertEquals("boris@example.com", profile.getText().toString());
    }

    @Test
    public void leftMenuOpensItsScreensDialogAndLinks() throws Exception {
        ActivityMain main = startMain(new Intent(app, ActivityMain.class));
        main.findViewById(R.id.left_m_news).performClick();
        assertEquals(NewsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.left_m_about).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.left_m_timer).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        // The timer dialog is recognised by its minutes field.
        assertTrue(timer.isShowing() && timer.findViewById(R.id.etMinutes) != null);
        timer.dismiss();

        main.findViewById(R.id.left_m_other_sites).performClick();
        // «Other sites» expands a child block; its arrow opens a fixed page, and each site row
        // opens the matching entry of sites_links.
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_child).getVisibility());
        main.findViewById(R.id.item_menu_arrow_button).performClick();
        assertView(main, "http://www.media-holding.example/");
        LinearLayout sites = (LinearLayout) main.findViewById(R.id.info_sites);
        sites.getChildAt(0).performClick();
        assertView(main, main.getResources().getStringArray(R.array.sites_links)[0]);
        main.findViewById(R.id.left_m_report_error).performClick();
        assertView(main, "http://forum.recipes-site.example/viewforum.php?f=49");

        main.findViewById(R.id.left_m_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening settings also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void recipeOpensForResultAndTheChoiceInItsMenuIsApplied() throws Exception {
        final ActivityMain main = startMain(new Intent(app, ActivityMain.class));
        final GridView list = (GridView) main.findViewById(R.id.main_list);
        // Clicking the first item starts the recipe screen for result 300 and passes that recipe
        // as the RECIPE extra.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult recipe = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecipeActivity.class.getName(), recipe.intent.getComponent().getClassName());
        assertEquals(300, recipe.requestCode);
        assertEquals(((ItemRecipes) list.getAdapter().getItem(0)).id, ((ItemRecipes) recipe.intent.getSerializableExtra("RECIPE")).id);

        // в правом меню рецепта выбрана рубрика «Пироги» (группа категорий, id 1)
        ItemDish categories = new ItemDish();
        categories.id = 1;
        ItemDish pies = new ItemDish();
        pies.id = 21;
        pies.title = "Пироги";
        ArrayList<ItemDish> breadcrumbs = new ArrayList<>();
        breadcrumbs.add(pies);
        // The buffered menu choice is what the main screen applies when the recipe result arrives;
        // once it is applied, isFromOtherMenu reads false.
        new RightMenuBufferData(RightMenuBufferData.ItemType.CookBookItem, categories, breadcrumbs).save();
        // Counts the multirecipe requests for category 21 made so far, so the wait below needs
        // exactly two new ones as well as four rows.
        final int before = count(server, "category=21");
        shadowOf(main).receiveResult(recipe.intent, Activity.RESULT_OK, null);
        TestSite.waitUntil("the pies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 4 && count(server, "category=21") == before + 2;
            }
        });
        assertEquals("Пироги", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertFalse(RightMenuBufferData.get().isFromOtherMenu());
    }

    @Test
    public void backOnlineClosesTheNetworkDialogAndReloads() throws Exception {
        // The real network info is kept for restoring later; null makes the app see no connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        server.setFailing(true);
        // The activity is built directly rather than through startMain, because the first-page
        // wait could never end with the network down.
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, new Intent(app, ActivityMain.class)).setup();
        started.add(c);
        final GridView list = (GridView) c.get().findViewById(R.id.main_list);
        TestSite.waitUntil("the network dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RequestAsyncTask.isDialogShowing();
            }
        });
        // вторая неудачная попытка: её диалог сменяет первый, а тот закрывается позже
        c.get().findViewById(R.id.refresh_button).performClick();
        TestSite.waitUntil("the second network dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int shown = 0;
                // Counts the shown alerts that carry the network message; two means the refresh's
                // dialog is up alongside the first one.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && app.getString(R.string.network_alert)
                            .equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                        shown++;
                    }
                }
                return shown == 2;
            }
        });

        server.setFailing(false);
        // Restoring the network and then broadcasting the connectivity change is what makes the
        // screen reload.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSite.waitUntil("the reloaded list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 21;
            }
        });
        assertFalse(RequestAsyncTask.isDialogShowing());
    }

    @Test
    public void updateRatingAndOtherAppAreOffered() throws Exception {
        // These two stored values set up launch so that both the other-app offer and the rating
        // dialog appear, as the rest of the test expects.
        app.getSharedPreferences("recommend", Context.MODE_PRIVATE).edit().putInt("recommend_counts", 0).commit();
        Preferences.getPreferences().edit().putLong("LastAdvertisingShownTime", 1).commit();
        ActivityMain main = startMain(new Intent(app, ActivityMain.class));

        AlertDialog offer = null;
        // The loop keeps the last shown alert with the offer's title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Сайт рецептов".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                offer = (AlertDialog) d;
            }
        }
        press(offer);
        assertView(main, "market://details?id=ru.mediafort.recipes");

        DialogFragment rate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG);
        press((AlertDialog) rate.getDialog());
        assertView(main, "https://play.google.com/store/apps/details?id=com.veldavo.povarenok");
        // Accepting the rating sets the stored counter to -1.
        assertEquals(-1, app.getSharedPreferences("recommend", Context.MODE_PRIVATE).getInt("recommend_counts", 0));

        // вернулись из Google Play (50): проверка launch, сайт сообщает о новой версии
        server.setCurrentVersion("3.2.0");
        shadowOf(main).callOnActivityResult(50, Activity.RESULT_CANCELED, null);
        press(waitForUpdateDialog());
        // Accepting the update opens the store page for result 50 again.
        ShadowActivity.IntentForResult market = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(50, market.requestCode);
        assertEquals("https://play.google.com/store/apps/details?id=com.veldavo.povarenok", market.intent.getDataString());
    }

    @Test
    public void requiredUpdateIsOfferedAtLaunchAndRefusingItClosesTheApp() throws Exception {
        // A site version of 3.2.0 gives the optional offer, as in the test above; 4.0.0 gives the
        // required one.
        server.setCurrentVersion("4.0.0");
        ActivityMain main = startMain(new Intent(app, ActivityMain.class));
        AlertDialog update = waitForUpdateDialog();
        assertEquals(app.getString(R.string.update_message_required), shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The activity finishes only after the looper runs the refusal's work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void timerAlarmOpensTheMainScreenAndRingsUntilStopped() throws Exception {
        ActivityMain main = startMain(new Intent(app, ActivityMain.class));
        main.findViewById(R.id.left_m_timer).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        // Typing 1 into the minutes field and confirming sets the timer.
        timer.findViewById(R.id.etMinutes).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        timer.findViewById(R.id.btnPositive).performClick();
        assertTrue(Data.isTimerSet());

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled alarm's PendingIntent directly instead of advancing the clock.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        TestSite.waitUntil("the alarm", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent alarm = shadowOf(app).getNextStartedActivity();
        // The alarm starts a main screen whose intent is marked isAlarm; a second activity is then
        // built from that intent.
        assertTrue(alarm.getBooleanExtra("isAlarm", false));

        // Registers the default alarm sound with a 1000 ms duration and no preparation delay, so
        // the shadow media player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        startMain(alarm);
        Dialog ringing = ShadowDialog.getLatestDialog();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(ringing.isShowing() && shadowOf(vibrator).isVibrating());
        // The ringing dialog can't be cancelled, and the timer flag is already cleared while it
        // rings.
        assertFalse(shadowOf(ringing).isCancelable() || Data.isTimerSet());
        ringing.findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stop closes the dialog and ends the vibration.
        assertFalse(ringing.isShowing() || shadowOf(vibrator).isVibrating());
    }

    private ActivityMain startMain(Intent intent) throws Exception {
        // The controller is recorded before the wait, so tearDown destroys the activity even if
        // the first page never comes.
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        started.add(c);
        final GridView list = (GridView) c.get().findViewById(R.id.main_list);
        TestSite.waitUntil("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        return c.get();
    }

    private AlertDialog waitForUpdateDialog() throws Exception {
        TestSite.waitUntil("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // The title is checked too, because the offer or the network alert can also be the
                // latest dialog.
                return d != null && d.isShowing() && app.getString(R.string.update_title).equals(shadowOf(d).getTitle().toString());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int count(RecipeSiteServer server, String part) {
        int n = 0;
        for (String request : server.requests()) {
            // Only multirecipe API requests count, so other requests that contain the same text
            // are ignored.
            if (request.contains("/api/multirecipes") && request.contains(part)) {
                n++;
            }
        }
        return n;
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's posted work, such as dismissing the dialog or
        // starting an activity, runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertView(Activity activity, String url) {
        // Takes the next activity off the queue, so calls must follow the order in which the
        // screen launched them.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
