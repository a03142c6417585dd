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

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newsListShowsTheSiteNewsNewestFirstAndOpensOne() throws Exception {
        TestSite.start();
        ActivityController<NewsListActivity> controller = Robolectric.buildActivity(NewsListActivity.class).create();
        NewsListActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.lvNews);
        assertEquals(-1, item(list, 0).id);   // строка с прогрессом, пока идёт загрузка
        controller.start().resume().visible();
        waitForNews(list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(7, item(list, 0).id);
        shadowOf(list).performItemClick(0);

        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        assertEquals("Лучшие рецепты", ((TextView) news.findViewById(R.id.tvToolbarTitle)).getText().toString());
        String loaded = shadowOf((WebView) news.findViewById(R.id.wvNews)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://www.recipe-site.example/app/news/7/?"));
        assertTrue(loaded, loaded.contains("appid=141"));
        news.onBackPressed();
        assertTrue(news.isFinishing());
        assertNull(shadowOf(news).getNextStartedActivity());
    }

    @Test
    public void newsListRetriesAfterAServerError() throws Exception {
        final RecipeSiteServer server = TestSite.start();
        server.requests().clear();
        server.setFailing(true);
        NewsListActivity screen = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        TestSite.waitUntil("the failed request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().toString().contains("get-notification-list");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = (ListView) screen.findViewById(R.id.lvNews);
        assertEquals(0, list.getAdapter().getCount());
        server.setFailing(false);
        waitForNews(list);   // повтор через 10 секунд
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void newsListWithoutNetworkRetriesFromTheDialog() throws Exception {
        RecipeSiteServer server = TestSite.start();
        server.setFailing(true);   // без сети запрос не дошёл бы до сайта
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsListActivity screen = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        TestSite.waitUntil("the no-network dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        shadowOf(cm).setActiveNetworkInfo(network);
        server.setFailing(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Нет подключения к интернету", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForNews((ListView) screen.findViewById(R.id.lvNews));
    }

    private static News item(ListView list, int position) {
        return (News) list.getAdapter().getItem(position);
    }

    private static void waitForNews(final ListView list) throws Exception {
        TestSite.waitUntil("the news", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0 && item(list, 0).id != -1;
            }
        });
    }
}
