/*
 * Robolectric tests that drive the about screen, the settings screen and the kitchen-timer dialog
 * from the main screen's side menu, then check views, toasts, flags stored in Data and alarms held
 * by the shadow AlarmManager. setUp starts the stub site, stores an e-mail address and clears the
 * timer, so every timer test starts with no timer set. openMain builds the main activity and
 * blocks until its grid has more than one entry, so later steps act on loaded recipes. openTimer,
 * type and assertLeft then work on the latest dialog and on the end time kept by Data. Timer
 * checks compare that end time with the wall clock within a tolerance, because time passes between
 * the click and the check.
 */
package com.veldavo.povarenok.screens;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.receivers.AlarmReceiver;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.MyLeadingMarginSpan2;
import com.veldavo.povarenok.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTimerTest {

    @Before
    public void setUp() {
        // Runs before any screen is built; openMain later waits for recipes to show up in the main
        // grid.
        TestSite.start();
        // Preferences is initialised with the application before putString is used on it.
        Preferences.init(RuntimeEnvironment.getApplication());
        Preferences.putString(Preferences.EMAIL, "cook@example.com");
        // A zero end time means no timer, so the first timer dialog opened in a test offers only
        // the install button.
        Data.setTimerTime(0);
    }

    @Test
    public void aboutShowsNameVersionAndTextFlowingBesideTheLogo() throws Exception {
        ActivityMain main = openMain(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        main.findViewById(R.id.left_m_about).performClick();
        // The click only records the intent it started; Robolectric does not launch the next
        // activity, so the test builds InfoActivity from that intent itself.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs pending main-looper tasks before the text, its spans and measured sizes are read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView about = (TextView) info.findViewById(R.id.tvAbout);
        // The message is the whole text, so a failed prefix check shows what was there.
        assertTrue(about.getText().toString(), about.getText().toString().startsWith("Поварёнок, версия 3.1.0\n"));
        // Exactly one leading-margin span must indent some lines by the logo's measured width, so
        // the text sits beside the logo for those lines.
        MyLeadingMarginSpan2[] spans = ((Spanned) about.getText()).getSpans(0, about.length(), MyLeadingMarginSpan2.class);
        assertEquals(1, spans.length);
        assertTrue(spans[0].getLeadingMarginLineCount() > 0);
        assertEquals(info.findViewById(R.id.ivLogo).getMeasuredWidth(), spans[0].getLeadingMargin(true));
        // A zero RIGHT_OF rule means the text view is not placed to the right of the logo; the
        // span alone makes the text flow beside it.
        assertEquals(0, ((RelativeLayout.LayoutParams) about.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF]);

        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void settingsStoreEachBoxTellTheUserAndReturnToANewMainScreen() throws Exception {
        // Each flag starts at the opposite of what its click should produce: big images off
        // becomes on, keep-screen-on and timer on become off.
        Data.setBigImages(false);
        Data.setKeepScreenOn(true);
        Data.setTimerAvailable(true);
        ActivityMain main = openMain(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        assertEquals(1, ((GridView) main.findViewById(R.id.main_list)).getNumColumns());
        main.findViewById(R.id.left_m_settings).performClick();
        // Opening settings finishes this main screen; a new one is built later from the intent
        // that settings starts.
        assertTrue(main.isFinishing());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A click on the whole row toggles its checkbox, stores the flag in Data and shows a toast
        // with the matching message.
        settings.findViewById(R.id.rlBigImage).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.cbBigImage)).isChecked());
        assertTrue(Data.isBigImages());
        assertEquals(settings.getString(R.string.msg_big_images_on), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.rlKeepScreenOn).performClick();
        assertFalse(Data.isKeepScreenOn());
        assertEquals(settings.getString(R.string.msg_keep_screen_off), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.rlTimer).performClick();
        assertFalse(Data.isTimerAvailable());
        assertEquals(settings.getString(R.string.msg_timer_off), ShadowToast.getTextOfLatestToast());

        // Up starts ActivityMain; that intent is taken here so the one started by back can be read
        // next.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(ActivityMain.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        ActivityMain newMain = openMain(shadowOf(settings).getNextStartedActivity());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, newMain.getRequestedOrientation());
        GridView list = (GridView) newMain.findViewById(R.id.main_list);
        View item = list.getAdapter().getView(0, null, list);
        // 200 dp in pixels, e.g. 400 px at density 2.0; with big images on, the first item's photo
        // container must have that height.
        int bigPhoto = (int) (200 * newMain.getResources().getDisplayMetrics().density);
        assertEquals(bigPhoto, item.findViewById(R.id.item_main_photo_container).getLayoutParams().height);
    }

    @Test
    public void kitchenTimerIsSetChangedAndStopped() throws Exception {
        ActivityMain main = openMain(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        // The shadow keeps the alarms set through the AlarmManager API so the test can read them
        // back.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));

        Dialog dialog = openTimer(main);
        assertEquals(View.GONE, dialog.findViewById(R.id.btnNegative).getVisibility());
        assertEquals(main.getString(R.string.install), ((Button) dialog.findViewById(R.id.btnPositive)).getText().toString());
        // Keys go through dispatchKeyEvent rather than setText so the dialog's key handling sees
        // them; 0 then 5 means five minutes.
        type(dialog, R.id.etMinutes, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5);
        // «Далее» с клавиатуры переводит к следующему полю, не ставя таймер
        ((TextView) dialog.findViewById(R.id.etMinutes)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // IME next leaves the dialog open, so no timer has been set yet.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnPositive).performClick();
        assertFalse(dialog.isShowing());
        // Expects five minutes, 300000 ms, from now, less at most two seconds spent since the
        // click.
        assertLeft(5 * 60 * 1000L);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's pending intent must target AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm fires within a second of the end time stored in Data.
        assertTrue(Math.abs(alarm.triggerAtTime - Data.getTimerTime()) < 1000);

        dialog = openTimer(main);
        assertEquals(main.getString(R.string.change), ((Button) dialog.findViewById(R.id.btnPositive)).getText().toString());
        // The minutes field shows the whole minutes left: just under five minutes reads "04".
        assertEquals("04", ((TextView) dialog.findViewById(R.id.etMinutes)).getText().toString());
        type(dialog, R.id.etMinutes, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        // Seconds are read back rather than assumed, as the field keeps what remained of the
        // earlier timer.
        long seconds = Long.parseLong(((TextView) dialog.findViewById(R.id.etSeconds)).getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();
        assertLeft((12 * 60 + seconds) * 1000L);
        // Still one alarm, so changing the time replaces the alarm instead of adding one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().triggerAtTime - Data.getTimerTime()) < 1000);

        dialog = openTimer(main);
        // With a timer running the negative button is shown, labelled as stop.
        assertEquals(main.getString(R.string.stoped), ((Button) dialog.findViewById(R.id.btnNegative)).getText().toString());
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(Data.isTimerSet());
    }

    @Test
    public void timerWithoutTimeIsRefused() throws Exception {
        ActivityMain main = openMain(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        Dialog dialog = openTimer(main);
        // With no minutes or seconds typed, the positive click keeps the dialog open, shows a
        // toast and neither stores a time nor schedules an alarm.
        dialog.findViewById(R.id.btnPositive).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Время не выбрано", ShadowToast.getTextOfLatestToast());
        assertFalse(Data.isTimerSet());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private static ActivityMain openMain(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before its views are read.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        final GridView list = (GridView) main.findViewById(R.id.main_list);
        // Polls until the grid holds more than one item; the label names what was awaited if the
        // wait gives up.
        TestSite.waitUntil("the recipes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        return main;
    }

    private static Dialog openTimer(ActivityMain main) {
        main.findViewById(R.id.left_m_timer).performClick();
        // The timer dialog is the latest dialog shown after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Цифры с клавиатуры (нажатие и отпускание), как их ловит TimerKeyWatcher. */
    private static void type(Dialog dialog, int field, int... keys) {
        View view = dialog.findViewById(field);
        for (int key : keys) {
            // Each key is sent as a down then an up event, as a hardware keyboard would send it.
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    private static void assertLeft(long ms) {
        // Time left must be in (ms - 2000, ms]: never more than requested, and up to two seconds
        // may pass before the check. For 300000 requested, 299400 left passes and 297500 fails.
        long left = Data.getTimerTime() - System.currentTimeMillis();
        assertTrue("left " + left, left > ms - 2000 && left <= ms);
    }
}
