/*
 * Robolectric tests for the news list, the news page, push-id registration, push delivery and the
 * settings channel boxes, each run against the local site server returned by TestSite.start().
 * Screens are driven through Robolectric controllers, and network loss is simulated by setting the
 * shadow ConnectivityManager's active network to null. Background work is awaited by polling a
 * condition with TestSite.waitUntil rather than by sleeping. The helpers at the bottom wrap these
 * polls and deliver a push through the broadcast receiver into GcmPushService, waking its sleeps
 * so the test does not wait them out.
 */
package com.veldavo.povarenok.screens;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.data.News;
import com.veldavo.povarenok.gcm.GcmPushService;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The Robolectric application, shared by every test for system services, the content resolver
     * and the Data settings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newsListShowsTheSiteNewsNewestFirstAndOpensOne() throws Exception {
        TestSite.start();
        // Only create() runs here, and the controller is kept so start and resume can follow after
        // the list's first state has been checked.
        ActivityController<NewsListActivity> controller = Robolectric.buildActivity(NewsListActivity.class).create();
        NewsListActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.lvNews);
        assertEquals(-1, item(list, 0).id);   // строка с прогрессом, пока идёт загрузка
        controller.start().resume().visible();
        // Returns once the first row is a real news item, meaning its id is no longer -1.
        waitForNews(list);
        assertEquals(4, list.getAdapter().getCount());
        // Four items are loaded, and the first has id 7, so the newest news comes first.
        assertEquals(7, item(list, 0).id);
        shadowOf(list).performItemClick(0);

        // The click on row 0 is expected to start NewsActivity, and getNextStartedActivity takes
        // that recorded intent.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        // setup() runs the whole lifecycle with the click's intent, so the page is already loaded
        // into the WebView.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        assertEquals("Лучшие рецепты", ((TextView) news.findViewById(R.id.tvToolbarTitle)).getText().toString());
        String loaded = shadowOf((WebView) news.findViewById(R.id.wvNews)).getLastLoadedUrl();
        // The page URL is the news path for id 7 with query parameters appended, and one of them
        // must be appid=141.
        assertTrue(loaded, loaded.startsWith("http://www.recipe-site.example/app/news/7/?"));
        assertTrue(loaded, loaded.contains("appid=141"));
        // Back from a news page opened from the list only finishes it, whereas the push case below
        // starts ActivityMain.
        news.onBackPressed();
        assertTrue(news.isFinishing());
        assertNull(shadowOf(news).getNextStartedActivity());
    }

    @Test
    public void newsListRetriesAfterAServerError() throws Exception {
        RecipeSiteServer server = TestSite.start();
        // With the server failing, the first load ends with an empty adapter instead of news.
        server.setFailing(true);
        NewsListActivity screen = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lvNews);
        TestSite.waitUntil("the failed load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;   // строка с прогрессом убрана, новостей нет
            }
        });
        // The server is healthy again before the retry, so waitForNews sees the four items on the
        // second attempt.
        server.setFailing(false);
        waitForNews(list);   // повтор через 10 секунд
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void newsListWithoutNetworkRetriesFromTheDialog() throws Exception {
        RecipeSiteServer server = TestSite.start();
        server.setFailing(true);   // без сети запрос не дошёл бы до сайта
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be put back once the dialog has appeared.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsListActivity screen = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        TestSite.waitUntil("the no-network dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Network and server are restored before the button press, so the retry that the press
        // triggers can succeed.
        shadowOf(cm).setActiveNetworkInfo(network);
        server.setFailing(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Нет подключения к интернету", shadowOf(dialog).getMessage().toString());
        // The negative button is the one that retries the load, as the list fills afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForNews((ListView) screen.findViewById(R.id.lvNews));
    }

    @Test
    public void startRegistersThePushIdOnTheSiteAndAWeekLaterRefreshesIt() throws Exception {
        final RecipeSiteServer server = TestSite.start();
        // A per-test ANDROID_ID, because the server keeps channels per device, and channelsOf
        // reads them back with the same key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "news-test-start");
        waitForPushId();
        final String id = Data.getPushDeviceId();
        assertTrue(id, id.startsWith("stand-in-"));
        // The trailing & makes the token match the whole stored id, which must be followed by
        // another parameter.
        assertTrue(requested(server, "/api/save-push-token/?token=" + id + "&"));
        // Right after registration the device has both channels, written with a space after the
        // comma.
        assertEquals("news, best", server.channelsOf("news-test-start"));

        // через неделю запуск приложения заново получает id и обновляет его время на сайте
        Data.setPushIdDateSet(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        ((com.veldavo.povarenok.Application) app).onCreate();
        // Dating the id 8 days back (8 × 24 × 60 × 60 × 1000 = 691,200,000 ms) and re-running
        // onCreate makes the id count as older than a week. The wait then needs both a different
        // id and an updatetime request carrying that new id.
        TestSite.waitUntil("updatetime", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Data.getPushDeviceId().equals(id)
                        && requested(server, "/api/updatetime?token=" + Data.getPushDeviceId() + "&");
            }
        });
    }

    @Test
    public void pushForASignedUpUserIsNotifiedOnceAndOpensTheNews() throws Exception {
        TestSite.start();
        // The push is handled as for a signed-in user.
        Data.setIsLogin(app, true);
        // The intent imitates the system's push broadcast, using the app package as its category,
        // with title, message, url and type extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "Поварёнок").putExtra("message", "Кулинарная книга уже в приложении")
                .putExtra("url", "http://www.recipe-site.example/app/news/6/").putExtra("type", "news");
        deliver(push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the push.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Поварёнок", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_push, notification.getSmallIcon().getResId());
        // The intent saved in the content PendingIntent is what a tap on the notification would
        // start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        // Opened from a push, the page shows the "Новости" title rather than the one seen when it
        // is opened from the list.
        assertEquals("Новости", ((TextView) news.findViewById(R.id.tvToolbarTitle)).getText().toString());
        String loaded = shadowOf((WebView) news.findViewById(R.id.wvNews)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://www.recipe-site.example/app/news/6/?"));
        // Back from a push-opened page starts the main screen.
        news.onBackPressed();
        assertEquals(ActivityMain.class.getName(),
                shadowOf(news).getNextStartedActivity().getComponent().getClassName());

        nm.cancelAll();   // уведомление открыто
        deliver(push);    // тот же адрес второй раз не показывается
        // Because cancelAll emptied the list, zero proves that the repeated delivery posted
        // nothing.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void settingsChannelBoxesChangeTheDeviceChannelsOnTheSite() throws Exception {
        RecipeSiteServer server = TestSite.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "news-test-settings");
        // The channel boxes need the registered push id, so the test waits for it first.
        waitForPushId();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox best = (CheckBox) screen.findViewById(R.id.cbBest);
        assertTrue(best.isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.settings_news_checkbox)).isChecked());

        // Each click on the row toggles the best channel, and the toast marks the moment the
        // server has applied it.
        screen.findViewById(R.id.rlBest).performClick();
        waitForToast("Вы отписались от новостей");
        assertEquals("news", server.channelsOf("news-test-settings"));
        screen.findViewById(R.id.rlBest).performClick();
        waitForToast("Вы подписались на новости");
        // After resubscribing, the server stores the channels without the space that the first
        // registration had.
        assertEquals("news,best", server.channelsOf("news-test-settings"));
    }

    @Test
    public void settingsChannelBoxesWithoutNetworkAreRefused() throws Exception {
        TestSite.start();
        // The screen is set up while online; only the click happens without a network.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // finally puts the network back even if the click throws.
        try {
            screen.findViewById(R.id.rlNews).performClick();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // The refusal leaves both the box and the locally stored channels unchanged.
        assertEquals("Настройку нельзя изменить без подключения к интернету", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) screen.findViewById(R.id.settings_news_checkbox)).isChecked());
        assertEquals("news, best", Data.getChannels(app));
    }

    /** Доставка push как от системы: broadcast → GcmBroadcastReceiver → GcmPushService. */
    private void deliver(Intent push) throws Exception {
        app.sendBroadcast(new Intent(push));   // приёмник меняет компонент у переданного intent
        // Draining the main looper dispatches the broadcast, so the receiver has started the
        // service before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmPushService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        final ServiceController<GcmPushService> service =
                Robolectric.buildService(GcmPushService.class, started).create().startCommand(0, 1);
        // Each poll wakes any pause of the service and finishes once the service has called
        // stopSelf.
        TestSite.waitUntil("the push handled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                interruptPushServicePause();
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        // Destroying the service ends its lifecycle before the test continues.
        service.destroy();
    }

    /** GcmPushService выжидает 5 раз по 5 с: будим его поток в каждой паузе, чтобы тест не ждал 25 с. */
    private static void interruptPushServicePause() {
        // Every live thread's stack is scanned, and a thread is interrupted when its top frame is
        // sleep and the frame below is in GcmPushService.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = e.getValue();
            // The length check guards stack[1], since an empty or single-frame stack would
            // otherwise throw.
            if (stack.length > 1 && stack[0].getMethodName().equals("sleep")
                    && stack[1].getClassName().equals(GcmPushService.class.getName())) {
                e.getKey().interrupt();
            }
        }
    }

    private static void waitForPushId() throws Exception {
        TestSite.waitUntil("the push id saved on the site", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll ends as soon as Data reports a positive push-id date.
                return Data.getPushIdDateSet() > 0;
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        TestSite.waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static boolean requested(RecipeSiteServer server, String part) {
        // The part is searched in the toString of the whole request list, not in each request
        // separately.
        return server.requests().toString().contains(part);
    }

    private static News item(ListView list, int position) {
        // Adapter rows are News objects, including the progress row whose id is -1.
        return (News) list.getAdapter().getItem(position);
    }

    private static void waitForNews(final ListView list) throws Exception {
        TestSite.waitUntil("the news", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count check guards item(0), and the -1 check skips the progress row.
                return list.getAdapter().getCount() > 0 && item(list, 0).id != -1;
            }
        });
    }
}
