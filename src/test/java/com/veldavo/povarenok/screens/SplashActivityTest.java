package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.squareup.okhttp.ConnectionPool;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.SplashLoadingHelper;
import com.veldavo.povarenok.widgets.AProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void returningUserLoadsTheSiteAndLandsOnFreshRecipes() throws Exception {
        final RecipeSiteServer server = TestSite.start();
        // Only requests logged after this count are checked later, so requests from earlier tests
        // on the same server are ignored.
        final int before = server.requests().size();
        Preferences.init(RuntimeEnvironment.getApplication());
        // The e-mail must be stored before the activity is built, because setup() runs onCreate,
        // onStart and onResume at once.
        Preferences.putString(Preferences.EMAIL, "cook@example.com");

        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TestSite.waitUntil("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent in place, so getNextStartedActivity below still
                // returns it.
                return shadowOf(splash.get()).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The list is passed as the assertion message so that a failure shows every path that was
        // requested.
        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), contains(requests, "/api/get-kk-rubrics"));
        assertTrue(contains(requests, "/api/multicategories"));
        assertTrue(contains(requests, "/api/multireklama"));

        // The main screen is built from the splash's own intent, so it gets any extras the splash
        // put there.
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        final GridView list = (GridView) main.findViewById(R.id.main_list);
        TestSite.waitUntil("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition is more than one item, because the checks below compare items 0
                // and 1.
                return list.getAdapter().getCount() > 1;
            }
        });
        ItemRecipes first = (ItemRecipes) list.getAdapter().getItem(0);
        ItemRecipes second = (ItemRecipes) list.getAdapter().getItem(1);
        // The first page must run newest first, so each date is at least as late as the next one.
        assertTrue(first.date.getTime() >= second.date.getTime());
        // The grid should hold 21 items: 20 recipes, which is the server's default page size, plus
        // a trailing item with id -1.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(-1, ((ItemRecipes) list.getAdapter().getItem(20)).id);
    }

    @Test
    public void progressBarKeepsItsDotsAndAnimatesItsFirstStep() {
        AProgressBar bar = new AProgressBar(RuntimeEnvironment.getApplication());
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        // The width is fixed at exactly 480 pixels and the height is left unspecified, as a list
        // row would measure it.
        bar.measure(width, View.MeasureSpec.UNSPECIFIED);
        int dots = circles(bar);
        bar.forceLayout();   // разметка меряет снова
        bar.measure(width, View.MeasureSpec.UNSPECIFIED);
        // A second measure pass must not change the number of circles drawn.
        assertEquals(dots, circles(bar));

        bar.setProgressAnimated(40);
        // Advancing the main looper's clock by two seconds lets the animation run to its end
        // before the progress is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(40, bar.getProgress());
    }

    /**
     * Draws the view once into a 480×100 bitmap and returns how many circle draws Robolectric's
     * shadow canvas recorded.
     */
    private static int circles(View bar) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        return shadowOf(canvas).getCirclePaintHistoryCount();
    }

    @Test
    public void unreachableSiteOnFirstStartOffersToRetry() throws Exception {
        TestSite.start();
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so a client sent through that proxy port is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        ConnectionPool.getDefault().evictAll();   // соединения с сайтом, оставшиеся от прошлых тестов
        Preferences.init(RuntimeEnvironment.getApplication());
        Preferences.putString(Preferences.EMAIL, "cook@example.com");

        Robolectric.buildActivity(SplashActivity.class).setup();
        // зацикленная музыка заставки множит события главного потока с каждой секундой его времени
        SplashLoadingHelper.getInstance().stop();
        try {
            TestSite.waitUntil("the load failed dialog", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return RequestAsyncTask.isDialogShowing();
                }
            });
        } finally {
            // The helper is cleared in finally, so its state does not reach later tests even when
            // the wait times out.
            SplashLoadingHelper.clear();
        }
        // getMessage() returns a CharSequence, so it is turned into a String before it is compared
        // with the resource text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Matches by substring, because logged requests can be absolute URLs with query strings rather
     * than bare paths.
     */
    private static boolean contains(List<String> requests, String path) {
        for (String request : requests) {
            if (request.contains(path)) {
                return true;
            }
        }
        return false;
    }
}
