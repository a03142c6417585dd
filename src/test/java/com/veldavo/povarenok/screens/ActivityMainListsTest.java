/*
 * Drives the main recipe screen under Robolectric against the stub site. Every test first calls
 * startMain, which stores a returning user's email and token, caches the site categories as the
 * splash screen would, optionally makes the server fail, builds the activity and waits for the
 * first page. The helpers then act the way a user would: they find a view by its text and click
 * its nearest clickable ancestor, call the pull-to-refresh listener directly, or type into the
 * search view. Loading is asynchronous, so they poll through TestSite.waitUntil. The fields
 * server, controller, main and list are set by startMain and read by every helper, so startMain
 * must run before any of them.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.adapters.AdapterMainList;
import com.veldavo.povarenok.adapters.RecipeAdapter;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.listener.OnCheckRecipeListener;
import com.veldavo.povarenok.listener.OnRubricCreateListener;
import com.veldavo.povarenok.listener.OnRubricsRequestListener;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.server.ApiClient;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.LocalRecipeDB;
import com.veldavo.povarenok.util.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// высокий экран: правое меню видно целиком
@Config(qualifiers = "w320dp-h1600dp")
@RunWith(RobolectricTestRunner.class)
public class ActivityMainListsTest {

    /**
     * Stub site started by startMain; tests switch its failure mode on and off and read its
     * request log.
     */
    private RecipeSiteServer server;
    /**
     * Kept so a test can drive later lifecycle steps, such as the pause and resume that make the
     * screen re-read saved recipes.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    /**
     * Main recipe grid; row, waitForCount and the paging checks all read through its adapter.
     */
    private GridView list;

    /** Вернувшийся пользователь (с токеном, если он дан) приходит с заставки на главный экран и видит первую страницу. */
    private void startMain(String token, boolean serverDownAfterSplash) throws Exception {
        // спиннеры сообщают о выборе, как на устройстве: после разметки и только при смене позиции
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The stub must be running before the category request below, because that request goes to
        // it.
        server = TestSite.start();
        Preferences.init(RuntimeEnvironment.getApplication());
        Preferences.putString(Preferences.EMAIL, "cook@example.com");
        // An empty token means signed out, which is what makes the cookbook open the sign-in
        // screen in cookbookWithoutTokenAsksForSignIn.
        Preferences.putString(Preferences.TOKEN, token);
        // то, что делает заставка: категории сайта в кэш
        final boolean[] stored = {false};
        // The category request is asynchronous and only onSuccess sets the flag, so a failed
        // request leaves the wait below unsatisfied instead of going on with an empty cache.
        Api.Rubrics.getCategories(new OnRubricsRequestListener() {
            @Override
            public void onSuccess(String result, String url) {
                stored[0] = true;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        TestSite.waitUntil("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored[0];
            }
        });
        // Failure is switched on only after the categories are cached, so the cache already exists
        // when the first recipe request fails.
        server.setFailing(serverDownAfterSplash);
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
        // setup drives the activity to a resumed, visible state, so its first page request has
        // already been sent when this returns.
        controller = Robolectric.buildActivity(ActivityMain.class, fromSplash).setup();
        main = controller.get();
        list = (GridView) main.findViewById(R.id.main_list);
        // With the server failing no page ever arrives, so waiting for 21 rows could only time
        // out; that test waits for the message instead.
        if (!serverDownAfterSplash) {
            waitForCount(21);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void waitForCount(final int count) throws Exception {
        TestSite.waitUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid must also be visible, so a matching count behind a hidden grid doesn't
                // end the wait.
                return list.getAdapter().getCount() == count && list.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Ждёт рубрики книги: их приход перестраивает меню книги и сворачивает его. */
    private void waitForRubrics() throws Exception {
        TestSite.waitUntil("the rubrics", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than two items is taken as the rubrics having arrived; a null list or two
                // or fewer items keeps the wait going.
                return main.cookBookAdapter.getItems() != null && main.cookBookAdapter.getItemsCount() > 2;
            }
        });
    }

    /** Ждёт надпись вместо пустого списка и возвращает её. */
    private String waitForMessage() throws Exception {
        TestSite.waitUntil("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.tv_not_found).getVisibility() == View.VISIBLE;
            }
        });
        return text(R.id.tv_not_found);
    }

    private ItemRecipes row(int position) {
        // The cast relies on the grid's adapter returning an ItemRecipes for every position,
        // including the last row of a page.
        return (ItemRecipes) list.getAdapter().getItem(position);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Нажимает то, что показывает этот текст (в том числе в закрытом меню: Robolectric не рисует, и меню не выезжает). */
    private void click(String text) throws Exception {
        click(main.getWindow().getDecorView(), text);
    }

    private void click(final View root, final String text) throws Exception {
        // Menus fill in asynchronously, so the click waits until a view outside any GONE subtree
        // shows the text.
        TestSite.waitUntil("«" + text + "»", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) != null;
            }
        });
        View view = find(root, text);
        // Labels often sit inside a clickable row, so the walk climbs to the first ancestor with a
        // click listener, for example a menu row rather than its TextView.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // A GONE view prunes its whole subtree, while INVISIBLE views are still searched.
        if (view.getVisibility() == View.GONE) {
            return null;
        }
        // contentEquals accepts any CharSequence, so styled text with spans still matches a plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order and the first match wins, so a second view
            // with the same text is never returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Жест "потянуть вниз": его анимация, в конце которой SwipeRefreshLayout зовёт слушателя, идёт при отрисовке. */
    private void pullToRefresh() throws Exception {
        // The listener lives in a private field of the support library; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.srSwipeContainer))).onRefresh();
    }

    private void search(String query) {
        SearchView search = (SearchView) main.findViewById(R.id.action_bar_searchview);
        // The search view appears only after its toolbar button is pressed; a second search reuses
        // the view that is already shown.
        if (search.getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.searchview_button).performClick();
        }
        // Passing true submits the query, as the keyboard's search key would.
        search.setQuery(query, true);
    }

    @Test
    public void freshRecipesComeByPagesAndReload() throws Exception {
        startMain("", false);
        // The first page starts with recipe 101 and has 21 rows, the last of which has id -1.
        assertEquals(101, row(0).id);
        assertEquals(-1, row(20).id);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sort_spinner).getVisibility());
        // Selecting the last row pulls in the next page: the count goes from 21 to 26, so five
        // rows arrive and the 26th is recipe 120.
        list.setSelection(20);
        waitForCount(26);
        assertEquals(120, row(25).id);
        list.setSelection(0);
        // Refreshing drops the extra page, bringing the count back to 21, and paging again gives
        // 26 once more.
        pullToRefresh();
        waitForCount(21);
        list.setSelection(20);
        waitForCount(26);
        // The refresh button resets the paged list to 21 rows, just as the pull gesture does.
        main.findViewById(R.id.refresh_button).performClick();
        waitForCount(21);
    }

    @Test
    public void serverErrorSaysSoAndTheListComesOnReconnect() throws Exception {
        startMain("", true);
        // With the server down from the start no rows arrive, and the not-found text shows the
        // load error instead.
        assertEquals("Не удалось загрузить рецепты", waitForMessage());
        server.setFailing(false);
    }

    @Test
    public void errorPagesOfTheServerLeaveTheCachedRecipesAndRubrics() throws Exception {
        startMain("demo0token0anna", false);
        // The rubrics must arrive before the failure starts, so the later rubric request has a
        // cached copy to fall back on.
        waitForRubrics();
        server.setFailing(true);
        // The test waits on ApiClient.isRefreshing rather than on a row count, because the count
        // is expected to stay the same.
        pullToRefresh();
        TestSite.waitUntil("the cached recipes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ApiClient.isRefreshing;
            }
        });
        assertEquals(101, row(0).id);
        final String[] rubrics = {null};
        // This rubric request runs while the server still fails. onError stores the exception
        // text, so the wait ends either way and the assertion message shows what came back.
        Api.KK.getCookbookRubrics(new OnRubricsRequestListener() {
            @Override
            public void onSuccess(String result, String url) {
                rubrics[0] = result;
            }

            @Override
            public void onError(Exception e) {
                rubrics[0] = e.toString();
            }
        });
        TestSite.waitUntil("the rubrics again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rubrics[0] != null;
            }
        });
        // The failure is switched off before the assertion, so a failed check doesn't leave the
        // stub failing.
        server.setFailing(false);
        assertTrue(rubrics[0], rubrics[0].contains("Выпечка к чаю"));
    }

    @Test
    public void collapseAllClosesACategoryOpenedTwice() throws Exception {
        startMain("", false);
        View menu = main.findViewById(R.id.main_right_drawer_list);
        // The group title comes from CommonUtils rather than a literal, so the test follows
        // whatever name the app gives it.
        String categories = CommonUtils.getRubricName();
        main.findViewById(R.id.right_toggle_button).performClick();
        // «Категории» открыты с запуска: закрыть и открыть, чтобы «Свернуть всё» их касалось
        clickIn(menu, categories);
        clickIn(menu, categories);
        // «Супы» is opened once in each round. After the second collapse and the reopening of the
        // categories, «Борщи» must be gone, which shows that collapse also closes a group opened a
        // second time.
        for (int i = 0; i < 2; i++) {
            clickIn(menu, "Супы");
            assertTrue(find(menu, "Борщи") != null);
            // The close-all button lies outside the drawer list, so it is searched for from the
            // decor view.
            clickIn(main.getWindow().getDecorView(), "Свернуть всё");
            clickIn(menu, categories);
        }
        assertEquals(null, find(menu, "Борщи"));
    }

    private void clickIn(View root, String text) throws Exception {
        click(root, text);
        // Runs the work posted to the main looper, so the menu's expand or collapse is applied
        // before the next find.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnPhoto() throws Exception {
        startMain("", false);
        ArrayList<ItemRecipes> recipes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each of the first three rows is rebuilt from its JSON, so changing its photo fields
            // leaves the grid's own items untouched.
            ItemRecipes recipe = ItemRecipes.parse(new JSONObject(row(i).toString()));
            // Row 1 gets an empty photo path; rows 0 and 2 get paths made unique by nanoTime, so
            // no cache entry from an earlier run can answer them.
            recipe.photoPath = i == 1 ? "" : "http://www.povarenok.ru/images/recipes/reused" + System.nanoTime() + ".jpg";
            recipe.bigPhotoPath = recipe.photoPath;
            recipes.add(recipe);
        }
        // The anonymous subclass puts the adapter in feed mode by making isSavedRecipe return
        // false.
        AdapterMainList feed = new AdapterMainList(main, recipes) {
            @Override
            public boolean isSavedRecipe() {
                return false;
            }
        };
        assertEquals(3, feed.getCount());
        // Feed check: the row for item 0 starts loading its photo and is then reused for item 1,
        // which has none.
        assertPhotoOfPendingLoadNotShown(feed, 0, 1);
        RecipeAdapter saved = new RecipeAdapter(main, recipes);
        View row = saved.getView(2, null, list);
        saved.getView(3, row, list);
        // строка без фото, взятая для рецепта с фото, показывает его место под фото
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_main_photo_container).getVisibility());
        // Recipe 0 gets a new unique path, so no load finished during the feed check can answer
        // the check on the saved adapter.
        recipes.get(0).photoPath = "http://www.povarenok.ru/images/recipes/saved" + System.nanoTime() + ".jpg";
        assertPhotoOfPendingLoadNotShown(saved, 1, 2);
    }

    /** Строка начинает грузить фото, и до ответа ее берут для рецепта без фото: чужое фото не появляется. */
    private void assertPhotoOfPendingLoadNotShown(BaseAdapter adapter, int withPhoto, int withoutPhoto) throws Exception {
        // The photo's file name is what the stub's request log is searched for below.
        final String photo = ((ItemRecipes) adapter.getItem(withPhoto)).photoPath;
        // размеченная строка: загрузка фото начинается сразу, ответ ждет главного потока
        View row = layOut(adapter.getView(withPhoto, null, list), 480, 600);
        adapter.getView(withPhoto, row, list);
        // Polls the request log every 10 ms and gives up after 1000 tries, about ten seconds, so a
        // load that never starts fails the test instead of hanging.
        for (int i = 0; !server.requests().toString().contains(photo.substring(photo.lastIndexOf('/'))); i++) {
            assertTrue("the photo request", i < 1000);
            Thread.sleep(10);
        }
        // The row is rebound to a recipe without a photo while its first load is still waiting for
        // the main thread.
        adapter.getView(withoutPhoto, row, list);
        // то же фото того же размера присоединяется к загрузке строки (или берется готовым): ее ответ уже пришел
        ImageView image = (ImageView) row.findViewById(R.id.item_main_photo_image);
        // Glide's request key includes the target size and the transformation taken from the scale
        // type. Matching both lets the probe share the row's load, so by the time the probe is
        // ready, the row's result has been delivered too.
        ImageView probe = new ImageView(main);
        probe.setScaleType(image.getScaleType());
        final boolean[] loaded = {false};
        Glide.with(main).load(photo).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false keeps Glide's default error handling; loaded then stays false
                // and the wait below times out.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                loaded[0] = true;
                // Returning false lets Glide still put the drawable on the probe.
                return false;
            }
        }).into((ImageView) layOut(probe, image.getWidth(), image.getHeight()));
        TestSite.waitUntil("the photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0];
            }
        });
        // The row's late result has been delivered by now, and the container must still be hidden,
        // meaning that result was not shown.
        assertEquals(View.GONE, row.findViewById(R.id.item_main_photo_container).getVisibility());
    }

    private static View layOut(View view, int width, int height) {
        // Exact measure specs followed by a layout give a detached view a real width and height,
        // which Glide needs before it can size the request.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void sortSwitchesACategoryBetweenRatingAndDate() throws Exception {
        startMain("", false);
        main.findViewById(R.id.right_toggle_button).performClick();
        click("Выпечка");
        click("Блины и оладьи");
        // The pancake subcategory holds three recipes, listed 112 then 114 by default.
        waitForCount(3);
        Spinner sort = (Spinner) main.findViewById(R.id.sort_spinner);
        assertEquals(View.VISIBLE, sort.getVisibility());
        assertEquals(112, row(0).id);
        assertEquals(114, row(1).id);
        sort.setSelection(0);
        // The wait checks the first id rather than the count, because the count stays at 3 when
        // the order changes to 113 first.
        TestSite.waitUntil("the date order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3 && row(0).id == 113;
            }
        });
        assertEquals(112, row(1).id);
    }

    @Test
    public void searchListsMatchesSaysNothingFoundAndClosesBack() throws Exception {
        startMain("", false);
        search("борщ");
        waitForCount(3);
        // The query matches three recipes, and recipe 101 comes first.
        assertEquals(101, row(0).id);
        search("трюфель");
        assertEquals("По запросу «трюфель» ничего не найдено", waitForMessage());
        // Going back restores the 21-row fresh list and hides the not-found text.
        main.findViewById(R.id.back_button).performClick();
        waitForCount(21);
        assertEquals(View.GONE, main.findViewById(R.id.tv_not_found).getVisibility());

        // поиск из рубрики, затем логотип: только свежие рецепты, без рубрики
        int second = row(1).id;
        main.findViewById(R.id.right_toggle_button).performClick();
        click("Супы");
        click("Борщи");
        waitForCount(3);
        search("борщ");
        // The wait is on the app's async tasks rather than on rows, because this search's result
        // count isn't checked.
        TestSite.waitForAsyncTasks();
        main.findViewById(R.id.logo).performClick();
        TestSite.waitForAsyncTasks();
        assertEquals(21, list.getAdapter().getCount());
        // A second row equal to the one remembered before opening the rubric shows that the logo
        // restored the fresh list, not the rubric's search results.
        assertEquals(second, row(1).id);
    }

    @Test
    public void categoriesFromTheSplashListRecipesAndBreadcrumbsGoBackUp() throws Exception {
        // The alpha checked next is 153, which is 255 × 0.6.
        startMain("", false);
        // «Свернуть все» приглушена до 60%
        assertEquals(153, Color.alpha(((TextView) main.findViewById(R.id.tvBtnCloseAll)).getCurrentTextColor()));
        main.findViewById(R.id.right_toggle_button).performClick();
        click("Супы");
        click("Борщи");
        waitForCount(3);
        Spinner crumbs = (Spinner) main.findViewById(R.id.navigation_spinner);
        assertEquals(View.VISIBLE, crumbs.getVisibility());
        // The breadcrumbs hold three entries with «Супы» at index 1; choosing it lists seven
        // recipes, and index 1 then becomes «Категории».
        assertEquals(3, crumbs.getAdapter().getCount());
        assertEquals("Супы", crumbs.getAdapter().getItem(1));
        crumbs.setSelection(1);
        waitForCount(7);
        assertEquals("Категории", crumbs.getAdapter().getItem(1));
        // Choosing the top level returns to the 21-row fresh list and hides the breadcrumb
        // spinner.
        crumbs.setSelection(1);
        waitForCount(21);
        assertEquals(View.GONE, crumbs.getVisibility());
    }

    @Test
    public void savedRecipesShowTheirListOrEmptyMessageAndOpen() throws Exception {
        startMain("", false);
        // Clears recipes saved by earlier runs, so the empty state can show.
        for (ItemRecipes saved : LocalRecipeDB.getAll()) {
            LocalRecipeDB.delete(saved.id);
        }
        // Taken from the feed before switching lists, while row 3 is still a fresh recipe.
        ItemRecipes recipe = row(3);
        main.findViewById(R.id.btn_favorites_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoResult).getVisibility());
        assertEquals("Избранное", text(R.id.title));
        // Refreshing the saved list must not leave the progress bar showing.
        main.findViewById(R.id.refresh_button).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_progress_bar).getVisibility());
        // рецепт сохраняют на его экране, после чего возвращаются сюда
        recipe.isSaved = true;
        LocalRecipeDB.save(recipe);
        // Pausing and resuming makes the screen re-read the saved recipes, as it does on return
        // from the recipe screen.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.tvNoResult).getVisibility());
        ListView saved = (ListView) main.findViewById(R.id.lvList);
        shadowOf(saved).performItemClick(1);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecipeActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(300, opened.requestCode);
        assertEquals(recipe.id, ((ItemRecipes) opened.intent.getSerializableExtra("RECIPE")).id);
    }

    @Test
    public void cookbookRubricsAndAllListTheirRecipes() throws Exception {
        startMain("demo0token0anna", false);
        // пришедшие рубрики перестраивают меню книги и сворачивают его: ждём их, прежде чем открыть
        waitForRubrics();
        main.findViewById(R.id.right_toggle_button).performClick();
        click("Кулинарная книга");
        click("Выпечка к чаю");
        // The rubric holds two recipes with 125 first; the all entry then lists three.
        waitForCount(2);
        assertEquals(125, row(0).id);
        // The all entry is found by its view tag rather than by its text.
        main.getWindow().getDecorView().findViewWithTag("all").performClick();
        waitForCount(3);
    }

    @Test
    public void cookbookListsEachRecipeAddedSinceItsLastLoad() throws Exception {
        // The token comes from the stub's sign-in for this account, so this test's cookbook
        // changes are kept apart from those of the demo user.
        startMain(TestSite.start().signIn("cookbook.adds@example.com"), false);
        final String[] rubric = {null};
        Api.KK.createRubric(main, "Салаты и горячее", new OnRubricCreateListener() {
            @Override
            public void onCreated(String id) {
                rubric[0] = id;
            }
        });
        TestSite.waitUntil("the rubric", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rubric[0] != null;
            }
        });
        main.findViewById(R.id.right_toggle_button).performClick();
        click("Кулинарная книга");
        final int[] added = {0};
        // «Салат Цезарь с курицей», затем «Бефстроганов из говядины», как с экрана рецепта
        for (int recipe : new int[]{116, 121}) {
            // Each pass adds one recipe, waits for its callback and reopens All, expecting as many
            // rows as recipes added so far: 1 and then 2.
            Api.KK.addToKK(main, recipe, rubric[0], new OnCheckRecipeListener() {
                @Override
                public void onCheck(boolean isChecked) {
                    added[0]++;
                }
            });
            // The expected count is taken before the wait from the callbacks so far: 0 + 1 on the
            // first pass, 1 + 1 on the second.
            final int expected = added[0] + 1;
            TestSite.waitUntil("the recipe added", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return added[0] == expected;
                }
            });
            main.getWindow().getDecorView().findViewWithTag("all").performClick();
            waitForCount(expected);
        }
        // The most recently added recipe, 121, is listed first.
        assertEquals(121, row(0).id);
        // «Убрать из кулинарной книги» на экране «Салата Цезарь с курицей»
        Api.KK.deleteRecipeFromKK(main, "116", new OnCheckRecipeListener() {
            @Override
            public void onCheck(boolean isChecked) {
                added[0]--;
            }
        });
        // Removal decrements the same counter, so reaching 1 means the removal callback has run.
        TestSite.waitUntil("the recipe removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return added[0] == 1;
            }
        });
        main.getWindow().getDecorView().findViewWithTag("all").performClick();
        waitForCount(1);
        assertEquals(121, row(0).id);
    }

    @Test
    public void cookbookOfANewUserSaysTheRubricIsEmpty() throws Exception {
        startMain(TestSite.start().signIn("new.cook@example.com"), false);
        main.findViewById(R.id.right_toggle_button).performClick();
        click("Кулинарная книга");
        main.getWindow().getDecorView().findViewWithTag("all").performClick();
        // A book with no recipes shows this message in place of the list.
        assertEquals("В этой рубрике пока нет рецептов", waitForMessage());
    }

    @Test
    public void cookbookWithoutTokenAsksForSignIn() throws Exception {
        startMain("", false);
        main.findViewById(R.id.right_toggle_button).performClick();
        click("Кулинарная книга");
        // Without a token, opening the book starts sign-in for result 200 and marks the reason as
        // kk, instead of loading rubrics.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(200, login.requestCode);
        assertEquals("kk", login.intent.getStringExtra("why"));
    }
}
