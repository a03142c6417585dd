/*
 * Shows recipe rows in a list and drops any recipe whose id was already added, so repeated page
 * loads don't duplicate entries. Each row is an ARecipeView that gets its item and position in
 * getView. Whether a row counts as saved is left to the subclass through isSavedRecipe. A trailing
 * item with id -1 marks the loading-more row and is added and removed on its own.
 */
package com.veldavo.povarenok.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.listener.OnRecipeViewEventsListener;
import com.veldavo.povarenok.widgets.ARecipeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Адаптер для показа списков рецептов (на главной и в списке сохраненных)
 */
public abstract class AdapterMainList extends ArrayAdapter<ItemRecipes> {


    /**
     * список ИД для сравнения, чтобы не показывать рецепты повторно
     */
    Set<Integer> ids = new TreeSet<Integer>();
    private final Context context;
    /**
     * Passes the view's question on to the abstract isSavedRecipe, so the subclass answers for
     * every row.
     */
    private OnRecipeViewEventsListener onRecipeViewEventsListener = new OnRecipeViewEventsListener() {

        @Override
        public boolean isSavedRecipe() {
            return AdapterMainList.this.isSavedRecipe();
        }
    };

    public AdapterMainList(Context context, ArrayList<ItemRecipes> l) {
        // The base adapter starts empty and the items go in through the overridden addAll, so the
        // initial list is de-duplicated too; e.g. ids 5, 7, 5 give two rows.
        super(context, R.layout.item_main_list, new ArrayList<ItemRecipes>());
        this.context = context;

        addAll(l);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ARecipeView vw;
        if (convertView == null) {
            vw = new ARecipeView(context);
            vw.setOnRecipeViewEventsListener(onRecipeViewEventsListener);
        } else {
            // Recycled views are cast straight to ARecipeView, so every row view this adapter
            // returns must be one.
            vw = (ARecipeView) convertView;
        }
        vw.setRecipesData(getItem(position), position);

        return vw;
    }

    /**
     * Функция добавления к списку последней записи-заглушки для прогресс бара (загрузка еще рецептов). id=-1, нужно далее чекать.
     */
    public void addProgressItem() {
        ItemRecipes itemRecipes = new ItemRecipes();
        itemRecipes.id = -1;
        // Goes through add() directly, so id -1 is not put into ids and the placeholder does not
        // block a later item.
        add(itemRecipes);
    }

    /**
     * Функция удаления из списка последней записи-заглушки для прогресс бара (загрузка еще рецептов).
     */
    public void deleteProgressItem() {
        // Only a trailing item with id -1 is removed; an empty list or a real last item is left as
        // it is.
        if (getCount() > 0 && getItem(getCount() - 1).id == -1) {
            remove(getItem(getCount() - 1));
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void addAll(Collection<? extends ItemRecipes> collection) {
        for (ItemRecipes itemRecipes : collection) {
            // Set.add returns false for an id already seen, so that item is skipped; removing a
            // single item does not free its id, so it stays blocked until clear().
            if (ids.add(itemRecipes.id) == true) {
                add(itemRecipes);
            }
        }
    }

    public abstract boolean isSavedRecipe();

    @Override
    public void clear() {
        // ids are emptied together with the rows so the same recipes can be added again after a
        // reload.
        super.clear();
        ids.clear();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }


}
