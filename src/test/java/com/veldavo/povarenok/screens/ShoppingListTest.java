/*
 * Robolectric tests of the shopping list screen and the per-recipe note screen, working on notes
 * kept in NoteDB. Each test empties NoteDB, may store a plain ingredient and a recipe note with
 * two ingredients through storeRecipe, then opens a screen and drives it by clicks on list rows,
 * row menus and the latest dialog. The main looper is idled after each step so posted work has run
 * before anything is read. Results are checked both in the visible rows, read from AIngredientView
 * children, and in what NoteDB returns afterwards. The recipe note is found as the stored note
 * whose type is 2.
 */
package com.veldavo.povarenok.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.TestSite;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.stubs.RecipeSiteServer;
import com.veldavo.povarenok.util.DialogFragment;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.widgets.AIngredientView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    @Before
    public void emptyList() {
        // The stub site also serves the recipe photo that one test waits for.
        TestSite.start();
        // Notes are kept between tests, so they are removed here; the first test relies on this to
        // see the empty-list message.
        NoteDB.removeAll();
    }

    @Test
    public void emptyListShowsMessageAndAddingSameNameSumsAmounts() {
        ShoppingListActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llNotFoundContainer).getVisibility());
        assertEquals(a.getString(R.string.info_ingredient_list),
                ((TextView) a.findViewById(R.id.favorite_note)).getText().toString());

        a.findViewById(R.id.btnAdd).performClick();
        // Both entries carry the same name, the second with a trailing space, and must end as one
        // row whose amounts are joined with " + ".
        fill("Молоко", "1 л");
        a.findViewById(R.id.btnAdd).performClick();
        fill("Молоко ", "500 мл");
        assertEquals(Arrays.asList("Молоко 1 л + 500 мл"), rows(a));
        // Once a row exists the empty-list container is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.llNotFoundContainer).getVisibility());
    }

    @Test
    public void tabsShowIngredientsAndRecipes() throws Exception {
        NoteDB.save(new Ingredient("Соль", "1 пачка"));
        storeRecipe();
        ShoppingListActivity a = open();
        // The ingredients tab lists the plain note first, then the recipe's ingredients in stored
        // order.
        assertEquals(Arrays.asList("Соль 1 пачка", "Свёкла 2 шт.", "Картофель 3 шт."), rows(a));

        ((TabLayout) a.findViewById(R.id.tlTabs)).getTabAt(1).select();
        // Tab selection posts its work, so the looper is idled before reading the list.
        idle();
        assertEquals(a.getString(R.string.info_ingredient_recipes),
                ((TextView) a.findViewById(R.id.favorite_note)).getText().toString());
        ListView lv = list(a);
        assertEquals(2, lv.getChildCount());
        // The recipe row is the second child; it holds one child view per ingredient, two here.
        View recipe = lv.getChildAt(1);
        assertEquals("Борщ украинский с пампушками", ((TextView) recipe.findViewById(R.id.tvTitle)).getText());
        assertEquals(2, ((android.view.ViewGroup) recipe.findViewById(R.id.llIngredientsConatiner)).getChildCount());
    }

    @Test
    public void tapTicksAndUnticks() throws Exception {
        NoteDB.save(new Ingredient("Соль", ""));
        storeRecipe();
        ShoppingListActivity a = open();
        // Position 0 is the plain note; position 2 is the recipe's second ingredient, after its
        // first at position 1.
        click(a, 0);
        click(a, 2);
        assertTrue(NoteDB.getAll().get(0).isChecked());
        // Ticks are saved at once, both for plain notes and for items inside the recipe note.
        assertTrue(recipeNote().getList().get(1).isChecked());
        assertTrue(((AIngredientView) list(a).getChildAt(2)).getNoteData().isChecked());

        // A second tap on the same row clears the tick.
        click(a, 0);
        assertFalse(NoteDB.getAll().get(0).isChecked());
    }

    @Test
    public void editModeAddsAtStartAndEndAndEditsItems() throws Exception {
        NoteDB.save(new Ingredient("Соль", ""));
        ShoppingListActivity a = open();
        a.findViewById(R.id.btnEdit).performClick();
        idle();
        // Edit mode hides the edit button and gives the list extra rows with add buttons at the
        // start and the end.
        assertEquals(View.GONE, a.findViewById(R.id.btnEdit).getVisibility());
        ListView lv = list(a);
        // The first child's add button inserts at the start, the last child's at the end, giving
        // the order Хлеб, Соль, Сыр.
        lv.getChildAt(0).findViewById(R.id.btnAddNew).performClick();
        fill("Хлеб", "");
        lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.btnAddNew).performClick();
        fill("Сыр", "200 г");
        assertEquals(Arrays.asList("Хлеб", "Соль", "Сыр 200 г"), rows(a));

        // In edit mode child 0 is the add row, so child 2 is the second ingredient row.
        click(a, 2);   // в режиме правки нажатие открывает правку
        fill("Соль морская", "1 кг");
        assertEquals(Arrays.asList("Хлеб", "Соль морская 1 кг", "Сыр 200 г"), rows(a));

        // Leaving edit mode drops the extra rows, leaving only the three ingredients.
        lv.getChildAt(0).findViewById(R.id.btnEditEnd).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnEdit).getVisibility());
        assertEquals(3, list(a).getChildCount());
    }

    @Test
    public void itemMenuEditsDeletesAndSearches() throws Exception {
        NoteDB.save(new Ingredient("Соль", ""));
        storeRecipe();
        ShoppingListActivity a = open();
        menu(a, 0, R.id.btnEdit);
        fill("Сахар", "1 кг");
        // Row 1 is now the recipe's first ingredient; deleting it flags the item deleted inside
        // the recipe note rather than removing it.
        menu(a, 1, R.id.btnDelete);
        assertEquals(Arrays.asList("Сахар 1 кг", "Картофель 3 шт."), rows(a));
        assertTrue(recipeNote().getList().get(0).isDeleted());

        menu(a, 1, R.id.btnSearch);
        // Search opens a view intent whose data ends with "#q=" followed by the row's full text.
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getDataString(), search.getDataString().endsWith("#q=Картофель 3 шт."));
    }

    @Test
    public void clearAllAfterConfirmation() {
        NoteDB.save(new Ingredient("Соль", ""));
        ShoppingListActivity a = open();
        a.findViewById(R.id.btnDelete).performClick();
        idle();
        // The clear button asks first; only the positive button empties NoteDB, after which the
        // list is empty, the empty message shows and the clear button hides.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(NoteDB.isEmpty());
        assertEquals(0, list(a).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llNotFoundContainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test
    public void clearingAnEmptyListSaysItIsClear() throws Exception {
        storeRecipe();
        ShoppingListActivity a = open();
        menu(a, 0, R.id.btnDelete);
        // Deleting row 0 twice flags both recipe ingredients deleted, leaving nothing to clear.
        menu(a, 0, R.id.btnDelete);
        a.findViewById(R.id.btnDelete).performClick();
        assertEquals(a.getString(R.string.msg_list_is_clear), ShadowToast.getTextOfLatestToast());
        // With nothing to clear a toast is shown and no confirmation fragment is added.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(DialogFragment.TAG));
    }

    @Test
    public void recipeNoteOpensWithTitlePhotoAndIngredients() throws Exception {
        final RecipeSiteServer server = TestSite.start();
        // The request log is cleared so the photo request seen below comes from this note screen.
        server.requests().clear();
        ListNoteActivity n = openNote();
        assertEquals("Борщ украинский с пампушками", ((TextView) n.findViewById(R.id.tvTitle)).getText());
        // Polls until the server has been asked for the recipe photo path.
        TestSite.waitUntil("the recipe photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().toString().contains("/images/recipes/101.jpg");
            }
        });
        ListView lv = (ListView) n.findViewById(R.id.lvNote);
        assertEquals(2, lv.getChildCount());
        assertEquals("Свёкла 2 шт.", text(lv.getChildAt(0)));
    }

    @Test
    public void recipeNoteTicksEditsAndAddsSavingEachChange() throws Exception {
        ListNoteActivity n = openNote();
        ListView lv = (ListView) n.findViewById(R.id.lvNote);
        // A tap ticks the item and saves the recipe note at once.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertTrue(recipeNote().getList().get(0).isChecked());

        shadowOf(n).clickMenuItem(R.id.action_edit);
        idle();
        // Adds one item at the start and one at the end; with the add row at child 0, child 2 is
        // then the recipe's first ingredient and child 3 its second.
        lv.getChildAt(0).findViewById(R.id.btnAddNew).performClick();
        fill("Лук", "1 шт.");
        lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.btnAddNew).performClick();
        fill("Сметана", "");
        lv.getChildAt(2).findViewById(R.id.btnRemove).performClick();
        idle();
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        fill("Картофель", "5 шт.");
        // Once edit mode ends the stored list holds Лук, the removed item flagged deleted, the
        // changed item flagged edited, and Сметана, in that order.
        lv.getChildAt(0).findViewById(R.id.btnEditEnd).performClick();
        idle();
        assertEquals(4, lv.getChildCount());

        List<SimpleNote> saved = recipeNote().getList();
        assertEquals("Лук 1 шт.", saved.get(0).getIngredient().getFullText());
        assertTrue(saved.get(1).isDeleted());
        assertTrue(saved.get(2).isEdited());
        assertEquals("Сметана", saved.get(3).getIngredient().getFullText());
        // список покупок показывает изменения
        assertEquals(Arrays.asList("Лук 1 шт.", "Картофель 5 шт.", "Сметана"), rows(open()));
    }

    @Test
    public void recipeNoteColourAndReturn() throws Exception {
        ListNoteActivity n = openNote();
        shadowOf(n).clickMenuItem(R.id.action_color);
        idle();
        // The colour option tagged "3" stores colour number 3 in the note.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("3").performClick();
        assertEquals(3, recipeNote().getColorNum());

        ListView lv = (ListView) n.findViewById(R.id.lvNote);
        itemMenu(lv.getChildAt(0), R.id.btnEdit);
        fill("Свёкла молодая", "3 шт.");
        itemMenu(lv.getChildAt(1), R.id.btnDelete);
        idle();
        assertTrue(recipeNote().getList().get(1).isDeleted());

        // Return in the list menu undoes the edit and the deletion: the first item gets its text
        // back and neither flag stays set.
        shadowOf(n).clickMenuItem(R.id.action_list_menu);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReturn).performClick();
        idle();
        List<SimpleNote> saved = recipeNote().getList();
        assertEquals("Свёкла 2 шт.", saved.get(0).getIngredient().getFullText());
        assertFalse(saved.get(0).isEdited());
        assertFalse(saved.get(1).isDeleted());
    }

    @Test
    public void recipeNoteDeletedAfterConfirmation() throws Exception {
        ListNoteActivity n = openNote();
        shadowOf(n).clickMenuItem(R.id.action_list_menu);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        // Deleting the note needs confirmation; after it the screen finishes and NoteDB is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(n.isFinishing());
        assertTrue(NoteDB.isEmpty());
    }

    // ---- помощники ----

    private static void storeRecipe() throws Exception {
        // The recipe JSON carries an id, a title and a photo path; the photo path is what
        // recipeNoteOpensWithTitlePhotoAndIngredients waits for.
        ItemRecipes recipe = ItemRecipes.parse(new JSONObject("{\"id\":101,\"title\":\"Борщ украинский с пампушками\","
                + "\"date\":\"2017-11-20 09:15:00\",\"photo\":\"http://www.povarenok.ru/images/recipes/101.jpg\"}"));
        // Saves both ingredients as one note tied to the recipe.
        NoteDB.save(new ArrayList<>(Arrays.asList(new Ingredient("Свёкла", "2 шт."),
                new Ingredient("Картофель", "3 шт."))), recipe);
    }

    /**
     * Returns the first stored note of type 2, which the tests use as the recipe note; returns
     * null when there is none.
     */
    private static Note recipeNote() {
        for (Note note : NoteDB.getAll()) {
            if (note.getType() == 2) {
                return note;
            }
        }
        return null;
    }

    private static ShoppingListActivity open() {
        ShoppingListActivity a = Robolectric.buildActivity(ShoppingListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShoppingListActivity.class)).setup().get();
        // Idles so list and tab setup have run before the caller reads views.
        idle();
        return a;
    }

    /** Как приложение: вкладка "рецепты", нажатие на строку рецепта, открытие ListNoteActivity. */
    private static ListNoteActivity openNote() throws Exception {
        // Only the recipe is stored here, so the first row on the recipes tab opens its note.
        storeRecipe();
        ShoppingListActivity a = open();
        ((TabLayout) a.findViewById(R.id.tlTabs)).getTabAt(1).select();
        idle();
        click(a, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ListNoteActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent; the note screen is built from it.
        ListNoteActivity n = Robolectric.buildActivity(ListNoteActivity.class, intent).setup().get();
        idle();
        return n;
    }

    private static ListView list(ShoppingListActivity a) {
        return (ListView) a.findViewById(R.id.lvShoppingList);
    }

    private static void click(ShoppingListActivity a, int position) {
        ListView lv = list(a);
        // Passes the position as both position and id, then idles so any dialog or screen change
        // has happened.
        lv.performItemClick(lv.getChildAt(position), position, position);
        idle();
    }

    private static void menu(ShoppingListActivity a, int position, int button) {
        itemMenu(list(a).getChildAt(position), button);
    }

    private static void itemMenu(View row, int button) {
        // Opens the row's menu, then clicks the given button in the dialog that menu shows.
        row.findViewById(R.id.btnMenu).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Заполняет диалог ввода продукта и нажимает "Добавить"/"Сохранить". */
    private static void fill(String name, String amount) {
        // Always uses the latest dialog, so it must follow the click that opened the input dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etName)).setText(name);
        ((EditText) d.findViewById(R.id.etAmount)).setText(amount);
        d.findViewById(R.id.btnPositive).performClick();
        idle();
    }

    private static List<String> rows(ShoppingListActivity a) {
        List<String> result = new ArrayList<>();
        ListView lv = list(a);
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Only AIngredientView children count, so add rows and other row kinds are skipped.
            if (lv.getChildAt(i) instanceof AIngredientView) {
                result.add(text(lv.getChildAt(i)));
            }
        }
        return result;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tvText)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
