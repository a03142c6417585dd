/*
 * Holds the app-wide menu data: a list of dish sections for the side menu and a list of cookbook
 * rubrics, both filled from server JSON. getInstance gives one shared instance; parseCookbook and
 * clearCookbook replace the rubrics and notify every registered OnRubricsChanged listener, while
 * parseRightMenu rebuilds the dish sections without notifying. A loading flag, cleared by onLoad
 * or after eight seconds, tells callers whether a rubric load is marked as running.
 */
package com.veldavo.povarenok.data;

import android.os.Handler;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.listener.OnRubricsChanged;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightMenu {
    public static final int TYPE_NEW = 0;
    public static final int TYPE_CATEGORIES = 1;
    public static final int TYPE_DISHES = 2;
    public static final int TYPE_DESTINATIONS = 3;
    public static final int TYPE_KITCHENS = 4;
    public static final int TYPE_COOKBOOK = -1;

    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile RightMenu _instance;
    private ArrayList<ItemDish> dishes = new ArrayList<>();
    private ArrayList<Rubrick> rubricks = new ArrayList<>();
    private ArrayList<OnRubricsChanged> listeners = new ArrayList<>();
    private boolean isLoading = false;

    /**
     * init fills dishes with placeholder sections first, but the field is then replaced by the
     * list from Data, as is rubricks.
     */
    public RightMenu() {
        init();
        dishes = Data.getDishesData();
        rubricks = Data.getRubrics();
    }

    public static RightMenu getInstance() {
        RightMenu localInstance = _instance;
        if (localInstance == null) {
            synchronized (RightMenu.class) {
                localInstance = _instance;
                if (localInstance == null) {
                    _instance = localInstance = new RightMenu();
                }
            }
        }
        return localInstance;
    }

    private void init() {
        dishes.clear();

        ItemDish newRecipes = new ItemDish();
        newRecipes.id = TYPE_NEW;
        newRecipes.title = Application.getContext().getString(R.string.new_recipes_title);
        dishes.add(newRecipes);

        ItemDish categories = new ItemDish();
        categories.id = TYPE_CATEGORIES;
        dishes.add(categories);
    }

    /**
     * Rebuilds dishes as the "new recipes" section plus, if any category parsed, a categories
     * section whose children come from the "categories" array; entries equal to "[]" are skipped.
     * Throws JSONException if that array is missing. Returns type unchanged.
     */
    public Integer parseRightMenu(String result, int type) throws JSONException {
        dishes.clear();

        ItemDish newRecipes = new ItemDish();
        newRecipes.id = TYPE_NEW;
        newRecipes.title = Application.getContext().getString(R.string.new_recipes_title);
        dishes.add(newRecipes);

        ItemDish categories = new ItemDish();
        categories.id = TYPE_CATEGORIES;
        categories.title = CommonUtils.getRubricName();

        JSONObject root = new JSONObject(result);
        JSONArray categoriesArray = root.getJSONArray("categories");
        for (int i = 0; i < categoriesArray.length(); i++) {
            ItemDish currItem = new ItemDish();
            String str = categoriesArray.optString(i, "");
            if (!str.equals("[]")) {
                currItem.parseFromJSON(str, false);
                categories.children.add(currItem);
            }
        }
        // With all entries skipped, only the new-recipes section remains.
        if (categories.children.size() != 0)
            dishes.add(categories);

        return type;
    }

    public void clear() {
        init();
    }

    public int parseCookbook(String result) {
       rubricks =  getCookbook(result);
        dispatchOnUpdate();
        return TYPE_COOKBOOK;
    }

    /**
     * The list always starts with the cookbook heading (empty id) and the "all" rubric, then gets
     * one rubric per other key unless the response has an "error" key. Example:
     * {"all":"x","7":"Soups"} gives heading, all, then 7/Soups. On a JSON parse failure the error
     * is printed and whatever was built so far is returned, which is an empty list when the string
     * itself is not JSON.
     */
    public static ArrayList<Rubrick> getCookbook(String result){
        ArrayList<Rubrick> rubricks = new ArrayList<>();

        try {
            JSONObject categoriesObj = new JSONObject(result);
            Iterator<String> iter = categoriesObj.keys();
            Rubrick cookbook = new Rubrick("", Application.getContext().getString(R.string.cookbook));
            rubricks.add(cookbook);

            Rubrick cookbookRubricCommon = new Rubrick("all", Application.getContext().getString(R.string.cookbook_common));
            rubricks.add(cookbookRubricCommon);

            if (!categoriesObj.has("error")) {
                while (iter.hasNext()) {
                    String key = iter.next();
                    // "all" is already added with a local name, so the server's entry is skipped.
                    if (!key.equals("all")) {
                        String name = categoriesObj.optString(key);
                        Rubrick cookbookRubric = new Rubrick(key, name);
                        rubricks.add(cookbookRubric);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rubricks;
    }

    public String getCookbookRubric(String rubric) {
        for (Rubrick r : rubricks) {
            if (r.id.contentEquals(rubric)) {
                return r.name;
            }
        }
        // No rubric with a matching id yields "", not null.
        return "";
    }

    public void clearCookbook(){
        rubricks.clear();
        Rubrick cookbook = new Rubrick("", Application.getContext().getString(R.string.cookbook));
        rubricks.add(cookbook);
        dispatchOnUpdate();
    }

    public boolean isLoading() {
        AppLog.loading("isLoading " + isLoading);
        return isLoading;
    }

    public void startLoading() {
        AppLog.loading("startLoading Rubrics");
        isLoading = true;

        // Handler() binds to the calling thread's Looper, so startLoading must run on a thread
        // that has one; the timeout clears the flag even if onLoad never comes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
            }
        }, 8 * 1000);
    }

    public void onLoad() {
        AppLog.loading("onLoad Rubrics");
        isLoading = false;
    }

    /**
     * The new listener is notified at once so it can show the current rubrics without waiting for
     * the next change.
     */
    public void registerListener(OnRubricsChanged listener) {
        listeners.add(listener);
        listener.onUpdated();
    }

    public void unregisterListener(OnRubricsChanged listener) {
        try {
            listeners.remove(listener);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }


    private void dispatchOnUpdate() {
        for (OnRubricsChanged item : listeners) {
            item.onUpdated();
        }
    }

    public ArrayList<Rubrick> getRubricks() {
        return rubricks;
    }

    public boolean isRubricsEmpty() {
        return getRubricks().isEmpty();
    }
}
