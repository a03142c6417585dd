/*
 * Shows the locally stored recipes in a ListView, with a no-results text that the adapter switches
 * through OnCountChangListener. show reloads the list from LocalRecipeDB each time the view goes
 * from hidden to visible, while hide only collapses it. Tapping a row opens RecipeActivity for
 * that recipe and expects a result back in the hosting activity.
 */
package com.veldavo.povarenok.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.RecipeAdapter;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.listener.OnCountChangListener;
import com.veldavo.povarenok.screens.RecipeActivity;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.LocalRecipeDB;

public class ASavedRecipeView extends RelativeLayout {
    private ListView mList;
    private RecipeAdapter mAdapter;
    private TextView mNoResult;

    public ASavedRecipeView(Context context) {
        super(context);
        init();
    }

    public ASavedRecipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ASavedRecipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.view_saved_recipe, this);
        mList = (ListView) findViewById(R.id.lvList);
        mNoResult = (TextView) findViewById(R.id.tvNoResult);

        mList.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Each call builds a fresh adapter over LocalRecipeDB.getAll() and wires the count listener
     * before attaching it, so the empty-state text follows the new data.
     */
    public void load() {
        mAdapter = new RecipeAdapter(getContext(), LocalRecipeDB.getAll());
        mAdapter.setOnCountChangListener(onCountChangListener);
        mList.setAdapter(mAdapter);
    }

    public void show() {
        // The reload happens only on the transition to VISIBLE; calling show on an already visible
        // view does not refresh the list.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            load();
        }
    }

    public void hide() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    /*
    Listeners
     */

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is ignored. The recipe travels under the "RECIPE" key and the result
            // returns to the hosting activity with Constants.RECIPE_REQUEST_CODE; the context must
            // be an Activity, otherwise the cast throws and the error is only logged.
            if (position != 0) {
                try {
                    ItemRecipes recipe = mAdapter.getItem(position);
                    Intent intent = new Intent(getContext(), RecipeActivity.class);
                    intent.putExtra("RECIPE", recipe);
                    ((Activity) getContext()).startActivityForResult(intent, Constants.RECIPE_REQUEST_CODE);
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        }
    };

    /**
     * Shows the no-results text when the adapter reports an empty list and hides it when the list
     * has items; visibility is changed only when it differs.
     */
    OnCountChangListener onCountChangListener = new OnCountChangListener() {
        @Override
        public void onEmptyList() {
            if (mNoResult.getVisibility() != VISIBLE)
                mNoResult.setVisibility(VISIBLE);
        }

        @Override
        public void onFullList() {
            if (mNoResult.getVisibility() != GONE)
                mNoResult.setVisibility(GONE);
        }
    };
}
