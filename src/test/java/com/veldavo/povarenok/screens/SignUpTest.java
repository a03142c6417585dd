/*
 * Robolectric tests of how the app obtains a user's e-mail and token and shares them with other
 * apps over auth request and answer broadcasts. setUp starts the stub site and blanks five stored
 * preference keys, so every test begins signed out. build records every activity controller so
 * tearDown can close them all. Tests follow the app's own flow: they take the intent each screen
 * starts and build the next screen from it with open, which first checks the target class. Work
 * done against the stub server is awaited by polling with TestSite.waitUntil.
 */
package com.veldavo.povarenok.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.LogoutDialogFragment;
import com.veldavo.povarenok.util.Preferences;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up by e-mail (from the splash, refused, after sign-out, from a sibling app) and sign-in on the login page. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * An address the stub server can issue a token for; its cookbook and display name are expected
     * after sign-in.
     */
    private static final String ANNA = "anna@povarenok.example";

    /**
     * Every controller built during a test, kept so tearDown can close each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private RecipeSiteServer server;

    @Before
    public void setUp() {
        server = TestSite.start();
        Preferences.init(RuntimeEnvironment.getApplication());
        // Keys are set to "" rather than removed, and the tests compare against "".
        for (String key : new String[]{Preferences.EMAIL, Preferences.TOKEN, Preferences.TITLE, Preferences.EMAIL_ID, Preferences.INVITE_TOKEN}) {
            Preferences.putString(key, "");
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.close();   // unregisters the screens from the EventBus that the JVM keeps
        }
    }

    @Test
    public void newAddressFromTheSplashIsInvitedAndReachesTheMainScreen() throws Exception {
        // nanoTime makes the address new on every run, so the server treats it as an unseen
        // address.
        final String address = "cook+" + System.nanoTime() + "@example.com";
        final EmailActivity email = emailFromSplash();
        ((EditText) email.findViewById(R.id.etEmail)).setText(address);
        email.findViewById(R.id.btnLogin).performClick();
        // The login finishes asynchronously, so the screen's finish is polled for.
        waitFinished(email);
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        assertEquals(address, Preferences.getString(Preferences.EMAIL));
        // The server's answer leaves an e-mail id and an invite token stored alongside the
        // address.
        assertFalse(Preferences.getString(Preferences.EMAIL_ID).isEmpty());
        assertFalse(Preferences.getString(Preferences.INVITE_TOKEN).isEmpty());

        Activity invite = open(shadowOf(email).getNextStartedActivity(), InviteActivity.class);
        assertTrue(((TextView) invite.findViewById(R.id.tvText)).getText().toString().contains(address));
        // Accepting the invite starts the splash again.
        invite.findViewById(R.id.btnPositive).performClick();
        final Activity splash = open(shadowOf(invite).getNextStartedActivity(), SplashActivity.class);
        // The splash starts the main screen only once its own work is done, so the next started
        // activity is polled for.
        TestSite.waitUntil("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Activity main = open(shadowOf(splash).getNextStartedActivity(), ActivityMain.class);
        // The profile item in the side menu shows the signed-in address.
        assertEquals(address, ((TextView) main.findViewById(R.id.left_m_profile)).getText().toString());
    }

    @Test
    public void malformedAddressIsRefusedOnTheScreen() {
        EmailActivity email = build(EmailActivity.class, null).get();
        EditText field = (EditText) email.findViewById(R.id.etEmail);
        // Text with spaces and no at sign is refused on the screen: the field gets an error, the
        // screen stays open and nothing is stored.
        field.setText("повар на кухне");
        email.findViewById(R.id.btnLogin).performClick();
        assertEquals(email.getString(R.string.email_wrong), field.getError().toString());
        assertFalse(email.isFinishing());
        assertEquals("", Preferences.getString(Preferences.EMAIL));
    }

    @Test
    public void signOutGoesBackToTheEmailScreen() {
        Preferences.putString(Preferences.EMAIL, ANNA);
        Preferences.putString(Preferences.TOKEN, "demo0token0anna");
        ActivityMain main = build(ActivityMain.class, null).get();
        // With a token stored, the profile item opens the logout dialog fragment.
        main.findViewById(R.id.left_m_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment logout = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(LogoutDialogFragment.TAG);
        ((AlertDialog) logout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming clears address and token and starts the e-mail screen for a result with
        // request code 500.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EmailActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(500, next.requestCode);
        assertEquals("", Preferences.getString(Preferences.EMAIL));
        assertEquals("", Preferences.getString(Preferences.TOKEN));

        // назад без адреса: главный экран закрывается
        EmailActivity email = open(next.intent, EmailActivity.class);
        email.onBackPressed();
        // Hands the e-mail screen's result back to the main screen, as Android would on return.
        shadowOf(main).receiveResult(next.intent, shadowOf(email).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginPageTokenUrlSignsInAndLoadsTheCookbook() throws Exception {
        Preferences.putString(Preferences.EMAIL, ANNA);
        // The cookbook cache is cleared so the rubric awaited below can only come from this
        // sign-in.
        RightMenu.getInstance().clearCookbook();
        final ActivityMain main = build(ActivityMain.class, null).get();
        main.findViewById(R.id.left_m_profile).performClick();
        // With an address but no token, the profile item starts login for a result with request
        // code 200 and the extra "why" set to "kk".
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, next.requestCode);
        assertEquals("kk", next.intent.getStringExtra("why"));

        LoginActivity login = open(next.intent, LoginActivity.class);
        WebView page = (WebView) login.findViewById(R.id.webView);
        // The login page is loaded with a query string on start.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://login.mediafort.ru/app/login/povarenok/?"));
        // The stub server issues a real token for ANNA, so the URL below carries a token it
        // recognises.
        String token = server.signIn(ANNA);
        // The web view client must take over the token URL (return true), store the token and
        // finish the login screen with RESULT_OK.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://login.mediafort.ru/app/token/" + token + "?backurl=http%3A%2F%2Fwww.povarenok.ru%2F"));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(token, Preferences.getString(Preferences.TOKEN));

        // Once the result reaches the main screen, the cookbook rubric and the display name are
        // fetched, so both are polled for.
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        TestSite.waitUntil("the cookbook and the name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Выпечка к чаю".equals(RightMenu.getInstance().getCookbookRubric("1"))
                        && "Анна Кулинарова".equals(((TextView) main.findViewById(R.id.left_m_profile)).getText().toString());
            }
        });
    }

    @Test
    public void siblingAppAnswerSignsInWithoutTyping() throws Exception {
        // сестринское приложение (здесь то же самое) отвечает на запрос данными своего пользователя
        Preferences.putString(Preferences.EMAIL, ANNA);
        Preferences.putString(Preferences.TOKEN, "demo0token0anna");
        Preferences.putString(Preferences.TITLE, "Анна Кулинарова");
        // The app answers its own auth request from the stored address, token and name; the answer
        // is captured and setUp then blanks the preferences again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mediafort.AUTH_REQUEST"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = lastBroadcast("com.mediafort.AUTH_ANSWER");
        setUp();

        final EmailActivity email = emailFromSplash();
        // Replaying the answer while the e-mail screen is open signs in with no typing.
        RuntimeEnvironment.getApplication().sendBroadcast(answer);
        waitFinished(email);
        assertEquals(ANNA, Preferences.getString(Preferences.EMAIL));
        assertEquals("demo0token0anna", Preferences.getString(Preferences.TOKEN));
        assertEquals("Анна Кулинарова", Preferences.getString(Preferences.TITLE));
        assertNotEquals("", Preferences.getString(Preferences.EMAIL_ID));
        Intent next = shadowOf(email).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash is started with FLAG_ACTIVITY_CLEAR_TASK, so the screens below it are
        // dropped.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void userDataAnswerReachesOnlyThePublishersApps() throws Exception {
        Preferences.putString(Preferences.EMAIL, ANNA);
        Preferences.putString(Preferences.TOKEN, "demo0token0anna");
        // чужое приложение, без разрешения издателя, ждёт ответа
        PackageInfo stranger = new PackageInfo();
        stranger.packageName = "com.example.stranger";
        stranger.applicationInfo = new ApplicationInfo();
        stranger.applicationInfo.packageName = stranger.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(stranger);
        final List<String> heard = new ArrayList<>();
        // The receiver is registered through the stranger package's own context, so it listens as
        // that package.
        RuntimeEnvironment.getApplication().createPackageContext(stranger.packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter("com.mediafort.AUTH_ANSWER"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mediafort.AUTH_REQUEST"));
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is broadcast and carries the token, yet the stranger's receiver must hear
        // nothing.
        assertTrue(lastBroadcast("com.mediafort.AUTH_ANSWER").getStringExtra("data").contains("demo0token0anna"));
        assertEquals(new ArrayList<String>(), heard);
    }

    @Test
    public void updateAnswerForTheClosedEmailScreenShowsNoDialog() throws Exception {
        // A newer version on the server makes the update check report an update; finally restores
        // "3.1.0" so later tests see the usual version.
        server.setCurrentVersion("4.0.0");
        try {
            EmailActivity email = emailFromSplash();
            ((EditText) email.findViewById(R.id.etEmail)).setText(ANNA);
            email.findViewById(R.id.btnLogin).performClick();
            waitFinished(email);
            TestSite.waitForAsyncTasks();   // проверка обновления, начатая первым запуском
            // The update answer arrives after the e-mail screen has closed and must not show an
            // alert dialog.
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.setCurrentVersion("3.1.0");
        }
    }

    /** The splash with no stored address opens the e-mail screen; Android pauses the splash under it. */
    private EmailActivity emailFromSplash() {
        ActivityController<SplashActivity> splash = build(SplashActivity.class, null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause();
        return open(next, EmailActivity.class);
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checks the target class first, so a wrong next screen fails here with a clear message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent).get();
    }

    private <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup() takes the screen through resume, and every controller is recorded for tearDown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    private static void waitFinished(final Activity screen) throws Exception {
        TestSite.waitUntil("the screen to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    private static Intent lastBroadcast(String action) {
        Intent found = null;
        // Scans every broadcast the application sent, in order, and keeps the last one with the
        // action; returns null when none matches.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
