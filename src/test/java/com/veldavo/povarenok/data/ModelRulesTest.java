package com.veldavo.povarenok.data;

import android.content.Intent;

import com.veldavo.povarenok.util.Colors;
import com.veldavo.povarenok.util.LocalRecipeDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Builds a recipe from JSON with every field set; only the id differs between calls.
     */
    private static ItemRecipes recipe(int id) throws Exception {
        return ItemRecipes.parse(new JSONObject("{\"id\":" + id + ",\"title\":\"Борщ\",\"date\":\"2017-02-03 10:20:30\","
                + "\"preview\":\"Наваристый\",\"author\":\"Анна\",\"comment\":3,\"like\":7,\"score\":12,"
                + "\"photo\":\"http://www.povarenok.ru/images/recipes/1.jpg\",\"big_photo\":\"http://www.povarenok.ru/b.jpg\"}"));
    }

    @Test
    public void savedRecipeComesBackWholeFromTheLocalDatabase() throws Exception {
        ItemRecipes saved = recipe(101);
        saved.isSaved = true;
        saved.html = "<html><img src=\"file:///a.jpg\"></html>";
        LocalRecipeDB.save(saved);

        ItemRecipes read = LocalRecipeDB.getAll().get(0);
        // toString gives the recipe as JSON, so comparing it catches any field lost in the
        // database, not only the fields asserted below.
        assertEquals(saved.toString(), read.toString());
        assertEquals(101, read.id);
        assertEquals("Борщ", read.title);
        assertEquals(saved.date, read.date);
        assertEquals(3, read.comment);
        assertEquals("http://www.povarenok.ru/b.jpg", read.bigPhotoPath);
        assertTrue(read.isSaved);
        assertEquals(saved.html, read.html);
    }

    @Test
    public void parseRefusesMissingObjects() throws Exception {
        // parse returns null for a null object and for one without an id. A list skips such
        // entries, so its size is 1 even though the JSON says count 2.
        assertNull(ItemRecipes.parse(null));
        assertNull(ItemRecipes.parse(new JSONObject("{\"title\":\"без id\"}")));
        RecipesList list = new RecipesList("{\"count\":2,\"recipes\":[{\"id\":5,\"title\":\"a\"},{\"title\":\"b\"}]}");
        assertEquals(1, list.recipes.size());
    }

    @Test
    public void newerRecipesSortFirst() throws Exception {
        ItemRecipes older = recipe(1);
        ItemRecipes newer = recipe(2);
        // One second later is enough to make this the newer recipe.
        newer.date = new Date(older.date.getTime() + 1000);
        RecipesList list = new RecipesList();
        list.add(older);
        list.add(newer);
        list.sort();
        assertEquals(2, list.recipes.get(0).id);
        // Adding a list raises count by the list's size: 2 plus 1 gives 3.
        list.add(new ArrayList<>(Collections.singletonList(recipe(3))));
        assertEquals(3, list.count);
    }

    @Test
    public void rubricsWithNumericIdsSortFirst() {
        // Numeric ids come first and in numeric order; "x" is given first but ends last.
        ArrayList<Rubrick> rubrics = new ArrayList<>(Arrays.asList(new Rubrick("x", "Разное"),
                new Rubrick("2", "Выпечка"), new Rubrick("1", "Супы")));
        Collections.sort(rubrics);
        assertEquals("[1, 2, x]", Arrays.toString(new String[]{rubrics.get(0).id, rubrics.get(1).id, rubrics.get(2).id}));
    }

    @Test
    public void ingredientsReadBackFromANoteAreNotEdited() throws Exception {
        ArrayList<SimpleNote> items = new ArrayList<>();
        items.add(new SimpleNote(new Ingredient("Свекла", "2 шт."), 0));
        Note note = Note.generate(items, recipe(101), Colors.getRandom());
        Intent intent = new Intent();
        note.attach(intent);

        SimpleNote back = Note.detach(intent).getList().get(0);
        // A note read back from the Intent starts out unedited. Setting an ingredient marks it
        // edited, while the base keeps the original "2 шт.".
        assertFalse(back.isEdited());
        back.setIngredient(new Ingredient("Свекла", "3 шт."));
        assertTrue(back.isEdited());
        assertEquals("Свекла 2 шт.", back.getIngredientBase().getFullText());
        // The recipe travels with the note in the same Intent.
        assertEquals(101, Note.detach(intent).getItemRecipes().id);
    }
}
