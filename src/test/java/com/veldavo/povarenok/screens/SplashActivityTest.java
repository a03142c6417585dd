package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.widget.GridView;

import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void returningUserLoadsTheSiteAndLandsOnFreshRecipes() throws Exception {
        final RecipeSiteServer server = TestSite.start();
        server.requests().clear();
        Preferences.init(RuntimeEnvironment.getApplication());
        Preferences.putString(Preferences.EMAIL, "cook@example.com");

        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TestSite.waitUntil("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash.get()).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(server.requests().toString(), contains(server, "/api/get-kk-rubrics"));
        assertTrue(contains(server, "/api/multicategories"));
        assertTrue(contains(server, "/api/multireklama"));

        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        final GridView list = (GridView) main.findViewById(com.veldavo.povarenok.R.id.main_list);
        TestSite.waitUntil("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        ItemRecipes first = (ItemRecipes) list.getAdapter().getItem(0);
        ItemRecipes second = (ItemRecipes) list.getAdapter().getItem(1);
        assertTrue(first.date.getTime() >= second.date.getTime());
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(-1, ((ItemRecipes) list.getAdapter().getItem(20)).id);
    }

    private static boolean contains(RecipeSiteServer server, String path) {
        for (String request : server.requests()) {
            if (request.contains(path)) {
                return true;
            }
        }
        return false;
    }
}
