/*
 * Feeds a ListView with saved recipes. Position 0 is a blank row that cannot be clicked, so list
 * position p shows recipes.get(p - 1). While at least one DataSetObserver is registered, the
 * adapter listens to LocalRecipeDB, and a deletion reported there removes the matching recipe on
 * the main thread. Every notifyDataSetChanged also tells an optional count listener whether the
 * list is now empty or not.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.listener.OnCountChangListener;
import com.veldavo.povarenok.listener.OnLocalDBChanged;
import com.veldavo.povarenok.util.LocalRecipeDB;
import com.veldavo.povarenok.widgets.ARecipeSimpleView;

import java.util.ArrayList;

/**
 * Адаптер списка сохранённых рецептов.
 * Строка 0 - пустая строка нулевой высоты (по ней клики не обрабатываются),
 * рецепты идут со строки 1: getItem(p) = recipes.get(p - 1).
 */
public class RecipeAdapter extends BaseAdapter {

    private static final int TYPE_TOP = 0;
    private static final int TYPE_RECIPE = 1;

    private final Context context;
    private final ArrayList<ItemRecipes> recipes = new ArrayList<>();
    private OnCountChangListener onCountChangListener;
    /**
     * Counts the registered DataSetObservers. The DB listener is attached when this goes from 0 to
     * 1 and detached when it drops back to 0.
     */
    private int observersCount = 0;

    // удаление рецепта из локальной БД убирает его из списка
    private final OnLocalDBChanged onLocalDBChanged = new OnLocalDBChanged() {
        @Override
        public void onDelete(final int id) {
            // Removing a recipe changes the list and notifies observers, so it runs on the main
            // thread. A call from another thread is posted to the main looper instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                removeRecipe(id);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        removeRecipe(id);
                    }
                });
            }
        }
    };

    /**
     * Copies the given recipes into the adapter's own list and skips null entries. A null list
     * gives an empty adapter.
     */
    public RecipeAdapter(Context context, ArrayList<ItemRecipes> recipes) {
        this.context = context;
        if (recipes != null) {
            for (ItemRecipes recipe : recipes) {
                // битые записи БД приходят как null
                if (recipe != null) {
                    this.recipes.add(recipe);
                }
            }
        }
    }

    public void setOnCountChangListener(OnCountChangListener listener) {
        this.onCountChangListener = listener;
        // Reports the current state at once, so a newly set listener learns empty or full without
        // waiting for a change.
        dispatchCount();
    }

    /**
     * Removes only the first recipe with this id, then notifies. An unknown id leaves the list
     * unchanged and fires no listener.
     */
    private void removeRecipe(int id) {
        for (int i = 0; i < recipes.size(); i++) {
            if (recipes.get(i).id == id) {
                recipes.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    private void dispatchCount() {
        if (onCountChangListener != null) {
            if (recipes.isEmpty()) {
                onCountChangListener.onEmptyList();
            } else {
                onCountChangListener.onFullList();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after super, so the count listener sees the same list the observers were just told
        // about.
        dispatchCount();
    }

    // слушаем БД, пока адаптер подключён к списку (ListView снимает наблюдателя при смене адаптера)
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Post-increment: only the first observer registers the DB listener. A second observer
        // does not add it twice.
        if (observersCount++ == 0) {
            LocalRecipeDB.getInstance().registerListener(onLocalDBChanged);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // The guard keeps the count from going below zero on an extra unregister. The DB listener
        // is removed only when the last observer leaves.
        if (observersCount > 0 && --observersCount == 0) {
            LocalRecipeDB.getInstance().unregisterListener(onLocalDBChanged);
        }
    }

    @Override
    public int getCount() {
        // One row more than there are recipes, for the top row: 3 recipes give 4 rows, and an
        // empty list still gives 1.
        return recipes.size() + 1;
    }

    @Override
    public ItemRecipes getItem(int position) {
        // Position 0 has no recipe and returns null. Position 1 returns recipes.get(0).
        return position == 0 ? null : recipes.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position, which disables only the
        // top row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep the recycler from handing the blank top view to a recipe row, or a
        // recipe view to the top row.
        return position == 0 ? TYPE_TOP : TYPE_RECIPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView = new View(context);
                // A height of 0 keeps the top row invisible while it still takes position 0.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            }
            return convertView;
        }

        ARecipeSimpleView view;
        // Reuses a recycled recipe view when one is offered and creates a new one otherwise.
        if (convertView instanceof ARecipeSimpleView) {
            view = (ARecipeSimpleView) convertView;
        } else {
            view = new ARecipeSimpleView(context);
        }
        view.setRecipesData(getItem(position));
        return view;
    }
}
