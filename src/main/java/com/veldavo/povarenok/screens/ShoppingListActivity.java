/*
 * A shopping list screen backed by NoteDB, shown either as plain ingredients or grouped by recipe,
 * selected by two tabs. Each view has its own adapter, created on first use and then kept;
 * isRecipesMode decides which one is attached to the ListView. Edit mode is a single flag pushed
 * to both adapters. While it is on, tapping an ingredient edits it instead of checking it off, the
 * edit button is hidden, and back leaves edit mode instead of closing the screen. Between onResume
 * and onPause, dbListener is registered with NoteDB, so database changes refresh both adapters and
 * the empty-list placeholder.
 */
package com.veldavo.povarenok.screens;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.ShoppingListIngredientsAdapter;
import com.veldavo.povarenok.adapters.ShoppingListRecipesAdapter;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.listener.OnDBChangeListener;
import com.veldavo.povarenok.listener.OnEndListener;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.listener.OnSimpleDialogFragmentListener;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.widgets.AIngredientView;

public class ShoppingListActivity extends AppCompatActivity {
    private ImageButton btnDelete;
    private ImageButton btnEdit;
    private TextView msg;
    private ListView lvShoppingList;
    private LinearLayout llNotFoundContainer;
    /**
     * Starts false to match the first tab, "ing", which is added first.
     */
    private boolean isRecipesMode = false;
    private boolean isEditMode = false;
    private ShoppingListRecipesAdapter adapterRecipe;
    private ShoppingListIngredientsAdapter adapterIngredients;

    /**
     * Both adapters are refreshed, not just the visible one, so switching tabs shows current data.
     */
    OnDBChangeListener dbListener = new OnDBChangeListener() {
        @Override
        public void onDataChanged() {
            checkIsEmptyList();

            if (adapterRecipe != null) {
                adapterRecipe.update();
            }

            if (adapterIngredients != null) {
                adapterIngredients.update();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.initBugTracker(this);

        setContentView(R.layout.activity_shoping_list);

        CommonUtils.initBugTracker(this);

        initToolbar();

        lvShoppingList = (ListView) findViewById(R.id.lvShoppingList);
        TabLayout tlTabs = (TabLayout) findViewById(R.id.tlTabs);
        llNotFoundContainer = (LinearLayout) findViewById(R.id.llNotFoundContainer);
        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        btnEdit = (ImageButton) findViewById(R.id.btnEdit);

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // проверяем на наличие елементов
                if (adapterIngredients.getCount() == 0) {
                    Toast.makeText(ShoppingListActivity.this,
                            getString(R.string.msg_list_is_clear),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Очистка списка с подтверждением через диалог
                    DialogUtils.showClearShoppingListDialog(ShoppingListActivity.this,
                            new OnSimpleDialogFragmentListener() {
                                @Override
                                public void onApproved() {
                                    // удаляем все елементы списка
                                    NoteDB.removeAll();

                                    // Both views share the same NoteDB data, so both adapters
                                    // reload after the clear.
                                    if (adapterIngredients != null) {
                                        adapterIngredients.update();
                                    }

                                    if (adapterRecipe != null) {
                                        adapterRecipe.update();
                                    }
                                }
                            });
                }
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                DialogUtils.showInputTextDialog(ShoppingListActivity.this, new OnEventCreateListener() {
                    @Override
                    public void onCreate(Ingredient ingredient) {
                        // Добавляем елемент в БД "Списка покупок"
                        NoteDB.save(ingredient);

                        // обновляем адаптер для режима "Рецепты"
                        if (adapterRecipe != null) {
                            adapterRecipe.update();
                        }

                        // обновляем адаптер для режима "Ингредиенты"
                        if (adapterIngredients != null) {
                            adapterIngredients.update();
                        }
                    }

                });

            }

        });


        // In recipes mode, a row whose note type is 2 opens ListNoteActivity with that note
        // attached to the intent. Any other row type is handled like an ingredient. In ingredients
        // mode, clicks are ignored when the adapter is empty.
        lvShoppingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (isRecipesMode) {
                    AIngredientView iv = (AIngredientView) view;
                    // тип 2 - заголовок рецепта
                    if (iv.getNoteData().getType() == 2) {
                        Intent intent = new Intent(ShoppingListActivity.this,
                                ListNoteActivity.class);
                        iv.getNoteData().attach(intent);
                        startActivity(intent);
                    } else {
                        onIngredientClick(view);
                    }
                } else {
                    if (!adapterIngredients.isEmpty()) {
                        onIngredientClick(view);
                    }
                }
            }
        });

        // добавляем два таба
        tlTabs.addTab(tlTabs.newTab().setIcon(R.drawable.ic_menu_lsimple_ist).setText(R.string.tab_ingredients).setTag("ing"));
        tlTabs.addTab(tlTabs.newTab().setIcon(R.drawable.ic_menu_list_with_images).setText(R.string.tab_recipes).setTag("res"));
        // The listener is set after both tabs are added, so adding them never changes mode. The
        // initial adapter comes from onResume, and any tag other than "ing" selects recipes mode.
        tlTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getTag().equals("ing")) {
                    isRecipesMode = false;
                    updateList();
                } else {
                    isRecipesMode = true;
                    updateList();
                }
                checkMenuListItems();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        msg = (TextView) findViewById(R.id.favorite_note);
        msg.setText(R.string.info_ingredient_list);

        // On API levels below 14 the list selector is made transparent, so tapped rows show no
        // highlight.
        if (Build.VERSION.SDK_INT < 14) {
            lvShoppingList.setSelector(android.R.color.transparent);
        }
    }

    /**
     * Both adapters get the new flag, so switching tabs keeps the same mode. checkMenuListItems
     * then hides or shows the edit button and redraws the rows.
     */
    private void toggleEditMode() {
        isEditMode = !isEditMode;
        if (adapterRecipe != null) {
            adapterRecipe.setEdit(isEditMode);
        }
        if (adapterIngredients != null) {
            adapterIngredients.setEdit(isEditMode);
        }
        checkMenuListItems();
    }

    /**
     * The visible controls (add, edit, delete) come from the custom view inflated here, not from
     * an options menu, which is why onCreateOptionsMenu returns false.
     */
    private void initToolbar() {
        // Инициализация ActionBar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.ab_stacked_solid_actionbar));

        // надуваем его view
        LinearLayout view = (LinearLayout) LinearLayout.inflate(this, R.layout.action_bar_layout_shoppinglist, null);

        if (Build.VERSION.SDK_INT >= 11) {
            view.setLayoutTransition(new LayoutTransition());
        }

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
                | Gravity.RIGHT);
        // LayoutParams margins are in pixels, so this gap is not scaled by screen density.
        layoutParams.rightMargin = 24;
        view.setLayoutParams(layoutParams);

        ab.setCustomView(view);
        ab.setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);


    }

    /**
     * Any failure here, including a view that is not an AIngredientView, is logged instead of
     * crashing the click handler.
     */
    private void onIngredientClick(View view) {
        try {
            AIngredientView iv = (AIngredientView) view;
            if (isEditMode) {
                // Редактируем ингридиент
                iv.getNoteData().edit(ShoppingListActivity.this);
            } else {
                // Изменяем состояние чекбокса
                iv.toggle();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back and the home button share this: the first press leaves edit mode, and only a press
     * outside edit mode closes the screen.
     */
    private void back() {
        if (isEditMode) {
            toggleEditMode();
        } else {
            finish();
        }
    }

    /**
     * Called on tab changes. The adapter for the mode is created once and reused, reattached to
     * the ListView, and reloaded; the hint text follows the mode.
     */
    private void updateList() {
        if (isRecipesMode) {
            msg.setText(R.string.info_ingredient_recipes);

            if (adapterRecipe == null) {
                adapterRecipe = new ShoppingListRecipesAdapter(ShoppingListActivity.this, isEditMode, onEndListener);
            }

            lvShoppingList.setAdapter(adapterRecipe);
            adapterRecipe.update();

        } else {
            msg.setText(R.string.info_ingredient_list);

            if (adapterIngredients == null) {
                adapterIngredients = new ShoppingListIngredientsAdapter(ShoppingListActivity.this, isEditMode, onEndListener);
            }

            lvShoppingList.setAdapter(adapterIngredients);
            adapterIngredients.update();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // On the first resume the ListView has no adapter, so one is created for the current mode.
        // Later resumes only reload it, to catch edits made in other screens.
        if (isRecipesMode) {
            if (adapterRecipe == null) {
                adapterRecipe = new ShoppingListRecipesAdapter(ShoppingListActivity.this, isEditMode, onEndListener);
                lvShoppingList.setAdapter(adapterRecipe);
            } else {
                adapterRecipe.update();
            }
        } else {
            if (adapterIngredients == null) {
                adapterIngredients = new ShoppingListIngredientsAdapter(ShoppingListActivity.this, isEditMode, onEndListener);
                lvShoppingList.setAdapter(adapterIngredients);
            } else {
                adapterIngredients.update();
            }
        }

        // Registered after the adapters exist, because dbListener calls update on them. It is
        // paired with the unregister in onPause.
        NoteDB.registerListener(dbListener);

        checkIsEmptyList();

        super.onResume();
    }

    @Override
    protected void onPause() {
        NoteDB.unregisterListener(dbListener);
        super.onPause();
    }

    /**
     * Given to both adapters so they can flip edit mode off themselves, through the same
     * toggleEditMode path as the edit button.
     */
    private OnEndListener onEndListener = new OnEndListener() {
        @Override
        public void onEnd() {
            toggleEditMode();
        }
    };

    /**
     * notifyDataSetChanged makes the current rows rebind, so they pick up the edit state just
     * passed to the adapters.
     */
    private void checkMenuListItems() {
        btnEdit.setVisibility(isEditMode ? View.GONE : View.VISIBLE);

        if (adapterRecipe != null) {
            adapterRecipe.notifyDataSetChanged();
        }
        if (adapterIngredients != null) {
            adapterIngredients.notifyDataSetChanged();
        }
    }

    /**
     * Заполнен или пуст список. Если пуст - отображает "Нет елементов" на
     * основном окне, если заполнен - скрыват и отображает список елементов
     *
     */
    public void checkIsEmptyList() {
        // The delete button is hidden together with the list whenever NoteDB reports no entries;
        // any exception from the check is logged and the visibility is left unchanged.
        try {
            if (NoteDB.isEmpty()) {
                btnDelete.setVisibility(View.GONE);
                llNotFoundContainer.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.VISIBLE);
                llNotFoundContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
}
