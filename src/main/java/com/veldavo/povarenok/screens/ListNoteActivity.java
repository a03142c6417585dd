/*
 * Shows and edits the shopping list of one note read from the intent, under a header with the
 * recipe title, photo and note color. Changes are written back in several ways: the adapter's
 * DataSetObserver saves after each notify, a tap outside edit mode toggles an item and saves, and
 * a color change saves too. save copies the adapter's data into the note before note.save. The
 * menu switches to edit mode, where taps edit items, and hides the edit action until the adapter
 * reports that editing has ended. The list menu can restore the recipe's ingredients or delete the
 * whole note.
 */
package com.veldavo.povarenok.screens;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.SimpleNoteAdapter;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.listener.OnColorSelectListener;
import com.veldavo.povarenok.listener.OnEditListener;
import com.veldavo.povarenok.listener.OnMenuItemClickListener;
import com.veldavo.povarenok.listener.OnSimpleDialogFragmentListener;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.widgets.ASimpleNoteView;

import java.util.List;

/** Экран списка покупок одного рецепта. */
public class ListNoteActivity extends AppCompatActivity {
    /**
     * The note taken from the intent by Note.detach. It supplies everything shown and receives
     * every save.
     */
    private Note note;
    /**
     * The list handed to the adapter. onReturn edits its items and then notifies the adapter.
     */
    private List<SimpleNote> list;
    private SimpleNoteAdapter adapter;
    private View llHeader;
    /**
     * True while taps open items for editing. It also decides whether the edit action is visible.
     */
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.initBugTracker(this);

        setContentView(R.layout.activity_list_note);

        note = Note.detach(getIntent());

        // заголовок: название и фото рецепта
        llHeader = findViewById(R.id.llHeader);
        ((TextView) findViewById(R.id.tvTitle)).setText(note.getTitle());
        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        ItemRecipes recipe = note.getRecipe_date();
        // Without recipe data the image view is hidden rather than left empty.
        if (recipe != null) {
            Glide.with(this).load(recipe.getPhotoPath()).placeholder(R.drawable.ic_loading).into(ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }
        // showColor paints llHeader, so it must run after llHeader is found above.
        showColor();

        list = note.getList();
        adapter = new SimpleNoteAdapter(this, list);
        adapter.setOnEditListener(new OnEditListener() {
            @Override
            public void onEdit(boolean isEdit) {
                // false - режим правки закончен кнопкой "Готово"
                if (!isEdit) {
                    isEditMode = false;
                    // Rebuilds the menu so the edit action shows again.
                    supportInvalidateOptionsMenu();
                }
            }
        });
        // любое изменение списка сразу сохраняем
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                save();
            }
        });

        ListView lvNote = (ListView) findViewById(R.id.lvNote);
        lvNote.setAdapter(adapter);
        lvNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a row that is not an ASimpleNoteView is ignored.
                if (!(view instanceof ASimpleNoteView)) {
                    return;
                }
                ASimpleNoteView nv = (ASimpleNoteView) view;
                if (isEditMode) {
                    nv.edit();
                } else {
                    // Outside edit mode a tap toggles the item, and the change is saved straight
                    // away.
                    nv.toggle();
                    save();
                }
            }
        });
    }

    private void showColor() {
        llHeader.setBackgroundColor(note.getColor().getSubColor());
    }

    private void save() {
        // Copies the adapter's current data into the note before writing, so edits made through
        // the adapter reach storage.
        note.setList(adapter.getData());
        note.save();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_note, menu);
        // Hidden while in edit mode. This method runs again after each
        // supportInvalidateOptionsMenu call.
        menu.findItem(R.id.action_edit).setVisible(!isEditMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                isEditMode = true;
                // The adapter enters edit mode first, then the menu is rebuilt to hide the action.
                adapter.setEdit(true);
                supportInvalidateOptionsMenu();
                return true;
            case R.id.action_color:
                DialogUtils.showColorDialog(this, new OnColorSelectListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        note.setColor(selectedColor);
                        // The header is repainted with the new color, then the note is saved.
                        showColor();
                        save();
                    }
                });
                return true;
            case R.id.action_list_menu:
                showListMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showListMenu() {
        DialogUtils.showNoteListMenu(this, new OnMenuItemClickListener() {
            @Override
            public void onReturn() {
                // возвращаем ингредиенты рецепта: удалённые восстанавливаем, правки отменяем
                for (SimpleNote sn : list) {
                    sn.setIngredient(sn.getIngredientBase());
                    sn.setDeleted(false);
                }
                // This notify triggers the registered observer, which saves the restored list.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDelete() {
                DialogUtils.showClearShoppingNoteListDialog(ListNoteActivity.this,
                        new OnSimpleDialogFragmentListener() {
                            @Override
                            public void onApproved() {
                                note.delete();
                                // The screen closes right after the note is deleted.
                                finish();
                            }
                        });
            }
        });
    }
}
