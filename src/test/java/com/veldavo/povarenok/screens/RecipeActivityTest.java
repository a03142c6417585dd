/*
 * Robolectric tests of RecipeActivity: loading the recipe page and following its links, saving for
 * offline reading, deleting, adding to and removing from the cookbook, the shopping list, the
 * timer and the right menu. Each test starts the local site server, signs out and empties
 * LocalRecipeDB in setUp. Recipes come from the server's recipe-info endpoint, parsed as the app
 * parses them, and reach the screen under the "RECIPE" extra. Menu state is read by building a
 * fresh menu through the activity's own callbacks, and background results are awaited by polling
 * the server's request log, the databases, toasts or dialogs.
 */
package com.veldavo.povarenok.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.adapters.RecipeAdapter;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.RightMenuBufferData;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DialogFragment;
import com.veldavo.povarenok.util.LocalRecipeDB;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.SaveHelper;
import com.veldavo.povarenok.util.UrlUtils;
import com.veldavo.povarenok.widgets.ATimerView;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    /**
     * The server's request log is what contains and waitForRequest search.
     */
    private RecipeSiteServer server;
    private Context ctx;

    @Before
    public void setUp() {
        server = TestSite.start();
        ctx = RuntimeEnvironment.getApplication();
        // Preferences must be initialised before any value is written; an empty token leaves the
        // user signed out.
        Preferences.init(ctx);
        Preferences.putString(Preferences.TOKEN, "");
        // Emptying saved recipes keeps checks such as getAll().get(0), the ten-recipe limit and
        // adapter counts free of earlier tests.
        for (ItemRecipes saved : LocalRecipeDB.getAll()) {
            LocalRecipeDB.delete(saved.id);
        }
    }

    @Test
    public void readsTheRecipePageAndFollowsLinks() throws Exception {
        // The keep-screen-on setting is checked below through the window flags.
        Data.setKeepScreenOn(true);
        Preferences.putString(Preferences.EMAIL, "cook+kk@example.com");
        RecipeActivity activity = start(recipe(101));
        WebView web = (WebView) activity.findViewById(R.id.wvRecipe);
        // The loaded URL is exactly what UrlUtils builds for recipe 101 and this activity, and it
        // carries the stored email as a parameter.
        assertEquals(UrlUtils.addAllParamsToUrl(101, activity), shadowOf(web).getLastLoadedUrl());
        assertEquals("cook+kk@example.com", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("email"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling onPageFinished by hand is what hides the progress bar here.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.pbRecipe).getVisibility());
        // ссылка на другой рецепт: меню теперь о нем
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.povarenok.ru/app/recipe/102/"));
        waitForRequest("check-kk-recipe", "recipe_id=102");
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.povarenok.ru/app/recipe/103?from=similar"));
        waitForRequest("check-kk-recipe", "recipe_id=103");
        // ссылка входа без обратного адреса: токен сохраняется
        client.shouldOverrideUrlLoading(web, "http://login.mediafort.ru/app/token/demo0token0anna");
        assertEquals("demo0token0anna", Preferences.getString(Preferences.TOKEN));
        // страница добавила рецепт в книгу: книга перечитывается
        Preferences.putBoolean("isCookBookUpdated", false);
        client.onLoadResource(web, "http://www.povarenok.ru/ajax/app/add2fav/");
        assertTrue(Preferences.getBoolean("isCookBookUpdated"));
    }

    @Test
    public void savesTheLinkedRecipeAndShowsItWithoutNetwork() throws Exception {
        RecipeActivity activity = start(recipe(101));
        WebView web = (WebView) activity.findViewById(R.id.wvRecipe);
        // Following the link makes 102 the current recipe, so the save below applies to 102 and
        // not to 101.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.povarenok.ru/app/recipe/102/");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        TestSite.waitUntil("the saved recipe", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalRecipeDB.isSaved(102);
            }
        });
        // Saving fetches the recipe info, the page with save=1 and its stylesheet.
        assertTrue(contains("/api/get-recipe-info?id=102"));
        assertTrue(contains("/app/recipe/102?screen=smartphone&save=1"));
        assertTrue(contains("/css/app/recipe.css"));
        ItemRecipes saved = LocalRecipeDB.getAll().get(0);
        assertEquals(102, saved.id);
        assertTrue(saved.isSaved);
        // The stored HTML points to local image names, and none of the site's absolute image URLs
        // remains.
        assertTrue(saved.html.contains("paper.jpg") && saved.html.contains("102_step1.jpg"));
        assertFalse(saved.html, saved.html.contains("http://www.povarenok.ru/images/"));
        // Four files end up in the recipe's SavedImages directory.
        assertEquals(4, new File(activity.getFilesDir(), "SavedImages/102").list().length);
        assertTrue(menu(activity).findItem(R.id.menu_delete).isVisible());
        // CSS without a background gives null.
        assertNull(SaveHelper.parseCssForBackground("body { margin: 0; }"));

        // The request count is recorded so that opening the saved copy can be shown to reach no
        // server.
        int requests = server.requests().size();
        RecipeActivity offline = start(saved);
        WebView page = (WebView) offline.findViewById(R.id.wvRecipe);
        // The saved item is shown from its stored HTML through loadDataWithBaseURL.
        assertEquals(saved.html, shadowOf(page).getLastLoadDataWithBaseURL().data);
        // Draining the looper lets any posted work run before the request count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void saveFailsOnServerError() throws Exception {
        RecipeActivity activity = start(recipe(106));
        // The failure is switched on after the page opened, so only the save request fails.
        server.setFailing(true);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        TestSite.waitUntil("the failure dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        server.setFailing(false);
        assertEquals(ctx.getString(R.string.save_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.pbRecipe).getVisibility());
        assertFalse(LocalRecipeDB.isSaved(106));
    }

    @Test
    public void saveOffersRetryWithoutNetworkAndStopsAtTen() throws Exception {
        RecipeActivity activity = start(recipe(107));
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is missing only during the first click and is restored before the dialog is
        // checked.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals(ctx.getString(R.string.network_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Ids 900 to 909 add ten saved recipes, after which a further save is refused with the
        // count message.
        for (int id = 900; id < 910; id++) {
            ItemRecipes other = new ItemRecipes();
            other.id = id;
            LocalRecipeDB.save(other);
        }
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(ctx.getString(R.string.saved_saved_error_count),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(LocalRecipeDB.isSaved(107));
    }

    @Test
    public void deletesASavedRecipeWithItsFiles() throws Exception {
        ItemRecipes recipe = recipe(103);
        recipe.isSaved = true;
        recipe.html = "<p>Сохранённый рецепт</p>";
        LocalRecipeDB.save(recipe);
        File images = new File(ctx.getFilesDir(), "SavedImages/103");
        // A real image directory is created so that the test can show the delete removes it.
        assertTrue(images.mkdirs() && new File(images, "103_big.jpg").createNewFile());
        // The adapter is built before deletion, and the later count - 1 check shows that the
        // delete reaches this adapter as well.
        RecipeAdapter savedList = new RecipeAdapter(ctx, LocalRecipeDB.getAll());
        savedList.registerDataSetObserver(new DataSetObserver() {
        });
        int count = savedList.getCount();

        // The controller is kept so that the activity can be recreated while the question is open.
        ActivityController<RecipeActivity> screen = Robolectric.buildActivity(RecipeActivity.class,
                new Intent(ctx, RecipeActivity.class).putExtra("RECIPE", recipe)).setup();
        assertTrue(menu(screen.get()).findItem(R.id.menu_delete).isVisible());
        shadowOf(screen.get()).clickMenuItem(R.id.menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        // экран поворачивают, пока открыт вопрос, и спрашивают снова
        RecipeActivity activity = screen.recreate().get();
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        approveDialogFragment(activity);
        assertFalse(LocalRecipeDB.isSaved(103));
        // Deletion also removes the recipe's image directory.
        assertFalse(images.exists());
        assertEquals(count - 1, savedList.getCount());
        // Once deleted, the menu offers saving again.
        assertTrue(menu(activity).findItem(R.id.menu_save).isVisible());
    }

    @Test
    public void addsToANewCookbookRubricAndRemoves() throws Exception {
        Preferences.putString(Preferences.TOKEN, server.signIn("recipe.screen@example.com"));
        final RecipeActivity activity = start(recipe(104));
        waitForRequest("check-kk-recipe", "recipe_id=104");
        shadowOf(activity).clickMenuItem(R.id.menu_add_kk);
        // btnCreate in the add dialog opens a second dialog in which a new rubric is named.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.etField)).setText("Супы & борщи");
        create.findViewById(R.id.btnSave).performClick();
        TestSite.waitUntil("the recipe in the cookbook", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu(activity).findItem(R.id.menu_delete_kk).isVisible();
            }
        });
        assertEquals(ctx.getString(R.string.msg_add_to_kk_success), ShadowToast.getTextOfLatestToast());
        TestSite.waitUntil("the rubric under its whole name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Data.getRubricsClear().toString().contains("name='Супы & борщи'");
            }
        });

        // сайт отказывает: рецепт остаётся в книге
        String token = Preferences.getString(Preferences.TOKEN);
        // With an expired token the site refuses the removal, and the old token is put back
        // afterwards.
        Preferences.putString(Preferences.TOKEN, "expired0token");
        shadowOf(activity).clickMenuItem(R.id.menu_delete_kk);
        approveDialogFragment(activity);
        waitForToast(R.string.msg_delete_recipe_from_kk_fail);
        assertTrue(menu(activity).findItem(R.id.menu_delete_kk).isVisible());
        Preferences.putString(Preferences.TOKEN, token);

        shadowOf(activity).clickMenuItem(R.id.menu_delete_kk);
        approveDialogFragment(activity);
        TestSite.waitUntil("the recipe out of the cookbook", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu(activity).findItem(R.id.menu_add_kk).isVisible();
            }
        });
        assertEquals(ctx.getString(R.string.msg_delete_recipe_from_kk_success), ShadowToast.getTextOfLatestToast());
        // The successful removal sends a delete-kk-recipe request with a token.
        assertTrue(contains("/api/delete-kk-recipe?token="));
    }

    @Test
    public void addsToARubricThatTheDialogFetchesItself() throws Exception {
        String token = server.signIn("kk.dialog@example.com");
        // The rubric is created directly on the server before the screen opens, so the add dialog
        // has one to load.
        new URL("http://api.cookbook.example/api/add-kk-rubric?token=" + token + "&rubric="
                + URLEncoder.encode("Вторые блюда", "UTF-8")).openStream().close();
        Preferences.putString(Preferences.TOKEN, token);
        final RecipeActivity activity = start(recipe(121));
        waitForRequest("check-kk-recipe", "recipe_id=121");
        shadowOf(activity).clickMenuItem(R.id.menu_add_kk);
        final Dialog add = ShadowDialog.getLatestDialog();
        // A non-null spinner adapter shows that the dialog has fetched the rubrics itself.
        TestSite.waitUntil("the rubrics", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) add.findViewById(R.id.spRubrics)).getAdapter() != null;
            }
        });
        add.findViewById(R.id.btnSave).performClick();
        TestSite.waitUntil("the recipe in the cookbook", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu(activity).findItem(R.id.menu_delete_kk).isVisible();
            }
        });
    }

    @Test
    public void cookbookWithoutTokenStartsSignInAndHandsItsResultToTheRightMenu() throws Exception {
        RecipeActivity activity = start(recipe(104));
        shadowOf(activity).clickMenuItem(R.id.menu_add_kk);
        // Without a token, the cookbook item starts LoginActivity for a result with request code
        // 200.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(200, login.requestCode);

        Preferences.putString(Preferences.TOKEN, server.signIn("recipe.screen@example.com"));
        // A successful result with why=kk makes the screen load user info and rubrics with the new
        // token.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("why", "kk"));
        waitForRequest("/api/get-userinfo", "token=" + Preferences.getString(Preferences.TOKEN));
        waitForRequest("/api/get-kk-rubrics", "token=" + Preferences.getString(Preferences.TOKEN));
    }

    @Test
    public void putsIngredientsOnTheShoppingListOnce() throws Exception {
        // The notes are emptied so that the size checks count only this test's list.
        NoteDB.removeAll();
        RecipeActivity activity = start(recipe(101));
        WebView web = (WebView) activity.findViewById(R.id.wvRecipe);
        // Following the link makes 105 the recipe whose ingredients are added.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.povarenok.ru/app/recipe/105/");
        shadowOf(activity).clickMenuItem(R.id.menu_ingredients);
        TestSite.waitUntil("the ingredients of the linked recipe", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NoteDB.isHave(105);
            }
        });
        // The note is titled with the linked recipe's name.
        assertEquals("Щи суточные", NoteDB.getNotes().get(0).getTitle());
        assertEquals(ctx.getString(R.string.msg_ingredients_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, NoteDB.getNotes().size());

        // The second click is checked without waiting, so the already-added answer comes before
        // any server call.
        shadowOf(activity).clickMenuItem(R.id.menu_ingredients);
        assertEquals(ctx.getString(R.string.msg_ingredients_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, NoteDB.getNotes().size());
    }

    @Test
    public void ingredientsCanBeAskedAgainAfterAFailedLoad() throws Exception {
        NoteDB.removeAll();
        RecipeActivity activity = start(recipe(108));
        // The failure is switched on after the page opened, so only the ingredients request fails.
        server.setFailing(true);
        shadowOf(activity).clickMenuItem(R.id.menu_ingredients);
        waitForToast(R.string.msg_ingredients_loading_faild);
        server.setFailing(false);
        shadowOf(activity).clickMenuItem(R.id.menu_ingredients);
        TestSite.waitUntil("the ingredients", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NoteDB.isHave(108);
            }
        });
    }

    @Test
    public void showsARunningTimerOnlyWhenTheTimerIsAvailable() throws Exception {
        Data.setTimerAvailable(true);
        // The timer ends an hour ahead (3,600,000 ms), so it is running when the screen opens.
        Data.setTimerTime(System.currentTimeMillis() + 3600000);
        ATimerView timer = (ATimerView) start(recipe(101)).findViewById(R.id.timerView);
        assertEquals(View.VISIBLE, timer.getVisibility());
        timer.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Data.setTimerAvailable(false);
        assertEquals(View.GONE, start(recipe(101)).findViewById(R.id.timerView).getVisibility());
        // The timer is reset to available with time 0 afterwards.
        Data.setTimerAvailable(true);
        Data.setTimerTime(0);
    }

    @Test
    public void rightMenuHandsItsChoiceToTheMainScreen() throws Exception {
        RecipeActivity activity = start(recipe(101));
        // The shopping-list button starts ShoppingListActivity directly.
        activity.findViewById(R.id.btn_shopping_list).performClick();
        assertEquals(ShoppingListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Favourites finishes the screen with RESULT_OK and leaves a Saved choice marked as coming
        // from the other menu.
        activity.findViewById(R.id.btn_favorites_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(RightMenuBufferData.get().isFromOtherMenu());
        assertEquals(RightMenuBufferData.ItemType.Saved, RightMenuBufferData.get().getType());

        // "Новые рецепты" - первая группа меню
        RecipeActivity fresh = start(recipe(101));
        ExpandableListView list = (ExpandableListView) fresh.findViewById(R.id.main_right_drawer_list);
        // With a null convertView, getGroupView builds a new view for group 0, and clicking it
        // finishes the screen without the other-menu mark.
        list.getExpandableListAdapter().getGroupView(0, false, null, list).performClick();
        assertTrue(fresh.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fresh).getResultCode());
        assertFalse(RightMenuBufferData.get().isFromOtherMenu());
    }

    // Рецепт из данных сервера, как его получает приложение
    private static ItemRecipes recipe(int id) throws Exception {
        InputStream in = new URL("http://api.recipe-site.example/api/get-recipe-info?id=" + id).openStream();
        try {
            // The \A delimiter makes next() return the whole response, and a parse result of null
            // fails the test.
            ItemRecipes recipe = ItemRecipes.parse(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
            assertNotNull(recipe);
            return recipe;
        } finally {
            // The stream is closed even if parsing throws.
            in.close();
        }
    }

    private RecipeActivity start(ItemRecipes recipe) {
        Intent intent = new Intent(ctx, RecipeActivity.class).putExtra("RECIPE", recipe);
        return Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
    }

    private static Menu menu(RecipeActivity activity) {
        // The PopupMenu only provides an empty Menu, which the activity's create and prepare
        // callbacks fill so that visibility matches its current state.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.wvRecipe)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void approveDialogFragment(RecipeActivity activity) {
        // Idling first commits the fragment transaction so that the fragment can be found by its
        // tag, and idling again runs the work the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogFragment.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(final int text) throws Exception {
        TestSite.waitUntil(ctx.getString(text), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ctx.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private boolean contains(String part) {
        // Unlike a search of the whole list as one string, each request is matched on its own.
        for (String request : server.requests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private void waitForRequest(final String path, final String part) throws Exception {
        TestSite.waitUntil(path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String request : server.requests()) {
                    // Path and part must both appear in the same request.
                    if (request.contains(path) && request.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
