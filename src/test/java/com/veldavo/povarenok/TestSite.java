package com.veldavo.povarenok;

import android.os.AsyncTask;
import android.os.Looper;

import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.DialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: the recipe site's stand-in server behind the JVM's proxy
 * settings, the splash music registered with Robolectric's media player, and waiting for the app.
 */
public final class TestSite {
    private static RecipeSiteServer server;

    private TestSite() {
    }

    /**
     * Starts the stand-in server once, points the app at it and registers the splash sound. The app keeps its
     * last dialog in static fields and its screens' subscriptions in the default EventBus, which outlive a
     * test's activities: they are let go here.
     */
    public static synchronized RecipeSiteServer start() {
        try {
            // Each of these classes must declare a static field named dialog; a missing field
            // makes start throw IllegalStateException.
            for (Class<?> type : new Class<?>[]{DialogUtils.class, RequestAsyncTask.class}) {
                Field dialog = type.getDeclaredField("dialog");
                dialog.setAccessible(true);
                dialog.set(null, null);
            }
            // With the default instance cleared, the next EventBus.getDefault() builds a fresh bus
            // that has no subscribers left from earlier activities.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The server is started once per JVM and reused; each call resets only its proxy and
        // failing settings.
        if (server == null) {
            server = RecipeSiteServer.start();
        }
        server.useAsProxy();
        server.setFailing(false);
        // Robolectric's media player has to know a data source before it can play it; this
        // registers the splash sound as 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.veldavo.povarenok/"
                + R.raw.acoustic_guitar), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return server;
    }

    /** Waits until the AsyncTasks queued so far (they run one after another) have delivered their results. */
    public static void waitForAsyncTasks() throws Exception {
        // A one-element array, since the anonymous task may capture only final locals.
        final boolean[] after = {false};
        // This empty task is queued behind the earlier ones, so its onPostExecute runs only after
        // theirs.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                after[0] = true;
            }
        }.execute();
        waitUntil("the queued tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return after[0];
            }
        });
    }

    /** Runs the main looper, advancing its clock, while the app's threads work, until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Up to about 1500 rounds, each advancing the looper clock by 100 ms and sleeping 10 ms of
        // real time: roughly 150 s of app time and 15 s of wall time before the timeout.
        for (int i = 0; !condition.call(); i++) {
            if (i > 1500) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted to the main looper along with the change the
        // condition saw.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
