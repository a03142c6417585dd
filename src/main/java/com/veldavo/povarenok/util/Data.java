/*
 * Reads and writes the app's persistent state: user settings and flags in the default shared
 * preferences, push-registration values in a separate private "savedData" file, and cached API
 * responses read from Cache under their request URLs. Several methods turn that cached JSON into
 * model lists, such as cookbook rubrics and the dish tree, and give back fewer or no items when
 * the JSON does not parse. Most methods reach storage through Application.getContext(), so they
 * need the application context to be set up before they are called. It also resolves ads settings,
 * stored or from an asset, and merges duplicate ingredients.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.BuildConfig;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.AdsSettings;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.ItemDish;
import com.veldavo.povarenok.data.Rubrick;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

public class Data {

    /**
     * The string value is the stored key itself, so editing it would orphan every time already
     * saved under it.
     */
    public static final String LUST_NOTIFICATION_TIME = "LustNotificationTi,e";
    /**
     * These two keys live in the "savedData" file reached through getManager, not in the default
     * preferences used by most other methods.
     */
    public static final String PUSH_DEVICE_ID = "PushDeviceId";
    public static final String PUSH_ID_DATE_SET = "PushIdDateSet";

    /**
     * Returns true only when a non-empty push id exists and it was stored within the last 7 days
     * (604,800,000 ms). For example, an id saved 6 days ago gives true, one saved 8 days ago gives
     * false, and a missing date reads as 0 and gives false.
     */
    public static boolean isPushIdSet(){
        long weekInterval = 7L * 24 * 60 * 60 * 1000;
        long weekAgo = System.currentTimeMillis() - weekInterval;
        long dateSet = Data.getPushIdDateSet();
        String pushId = Data.getPushDeviceId();
        return dateSet >= weekAgo && !pushId.equals("");
    }


    public static long getPushIdDateSet(){
        return getManager().getLong(PUSH_ID_DATE_SET, 0);

    }

    public static void setPushIdDateSet(long dateSet){
        getManager().edit().putLong(PUSH_ID_DATE_SET, dateSet).apply();
    }

    public static String getPushDeviceId(){
        return getManager().getString(PUSH_DEVICE_ID, "");

    }

    public static void setPushDeviceId(String id){
        getManager().edit().putString(PUSH_DEVICE_ID, id).apply();
    }

    /**
     * Values written through getManager and values written through getDefaultSharedPreferences are
     * in different files, so a key stored in one cannot be read from the other.
     */
    public static SharedPreferences getManager(){
        return getManager(Application.getContext());
    }
    public static SharedPreferences getManager(Context context){
        return context.getSharedPreferences("savedData", Context.MODE_PRIVATE);
    }

    public static void setIsLogin(Context context, boolean isLogin){
        getDefaultSharedPreferences(context).edit().putBoolean("IS_LOGIN", isLogin).apply();
    }


    /**
     * Returns false until setIsLogin has stored a value.
     */
    public static boolean isLogin(Context context){
        return getDefaultSharedPreferences(context).getBoolean("IS_LOGIN", false );
    }

    public static void setLastNotificationTime(Context context, long lastNotificationTime){
        getDefaultSharedPreferences(context).edit().putLong(LUST_NOTIFICATION_TIME, lastNotificationTime).apply();
    }
    /**
     * On the first read the stored value is 0, so the method stores the current time and returns
     * it instead of epoch 0; the interval therefore starts at the first call.
     */
    public static long getLastAdvertisingShownTime(){
        final String LAST_SHOWN_TIME = "LastAdvertisingShownTime";
        Context context = Application.getContext();
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        long time = preferences.getLong(LAST_SHOWN_TIME, 0);
        if (time == 0){
            updateLastAdvertisingShownTime(context);
            time = System.currentTimeMillis();
        }
        return time;
    }

    public static void updateLastAdvertisingShownTime(Context context){
        // Must use the same key string as getLastAdvertisingShownTime.
        final String LAST_SHOWN_TIME = "LastAdvertisingShownTime";
        SharedPreferences pref = getDefaultSharedPreferences(context);
        pref.edit().putLong(LAST_SHOWN_TIME, System.currentTimeMillis()).apply();
    }

    public static String getChannels(Context context) {
        SharedPreferences pref = getDefaultSharedPreferences(context);
        // When nothing is stored, the default is the string "news, best", with the names separated
        // by a comma and a space.
        return pref.getString(Constants.API_CHANNELS, "news, best");
    }

    public static void setChannels(Context context, String channels) {
        SharedPreferences pref = getDefaultSharedPreferences(context);
        pref.edit().putString(Constants.API_CHANNELS, channels).apply();
    }

    public static void setBigImages(boolean isBig) {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isBigImages", isBig).apply();
    }

    public static boolean isBigImages() {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        // The tablet check only sets the default; once setBigImages has stored a choice, that
        // choice is used on any device.
        return pref.getBoolean("isBigImages", CommonUtils.isTablet());
    }

    public static void setKeepScreenOn(boolean isKeepScreenOn) {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isKeepScreenOn", isKeepScreenOn).apply();
    }

    public static boolean isKeepScreenOn() {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        return pref.getBoolean("isKeepScreenOn", true);
    }

    public static boolean isTimerAvailable() {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        return pref.getBoolean("isTimerAvailable", true);
    }

    public static void setTimerAvailable(boolean isTimerAvailable) {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isTimerAvailable", isTimerAvailable).apply();
    }
    /**
     * The overloads without a Context call the Context versions with the application context, so
     * both kinds read and write the same "timerTime" key.
     */
    public static long getTimerTime() {
        return getTimerTime(Application.getContext());
    }

    public static void setTimerTime(long timerTime) {
        setTimerTime(Application.getContext(), timerTime);
    }

    public static boolean isTimerSet() {
        return isTimerSet(Application.getContext());
    }

    public static long getTimerTime(Context context) {
        SharedPreferences pref = getDefaultSharedPreferences(context);
        // 0 means no timer is stored, and isTimerSet relies on that.
        return pref.getLong("timerTime", 0);
    }

    public static void setTimerTime(Context context, long timerTime) {
        SharedPreferences pref = getDefaultSharedPreferences(context);
        pref.edit().putLong("timerTime", timerTime).apply();
    }

    /**
     * Reads only from the cache and makes no request, so the result is whatever was last cached
     * for this URL and may be absent.
     */
    public static String getCookbookRubrics(){
        // ключ кэша - адрес запроса рубрик из правого меню
        String url = UrlUtils.getCookBookUrl();
        String data = Cache.get(url, true);
        return data;
    }

    /**
     * Each of these getters finds data only under the exact URL string it builds, so changing how
     * the URL is built here changes the cache key.
     */
    public static String getDestinations() {
        String url = Constants.API_HOST + Constants.API_DESTINATIONS;
        String data = Cache.get(url, true);
        return data;
    }

    public static String getDishes() {
        String url = Constants.API_HOST + Constants.API_DISHES;
        String data = Cache.get(url, true);
        return data;
    }

    public static String getCategories() {
        // ключ кэша - адрес, под которым Api.Rubrics.getCategories сохраняет категории
        String url = "http://api.cookbook.example/api/" + Constants.API_CATEGORIES;
        // The key becomes the categories address plus "?appid=" and the project id, on a host that
        // is not API_HOST, unlike the other getters.
        url += "?" + Constants.APP_ID + "=" + BuildConfig.PROJECT_ID;

        String data = Cache.get(url, true);
        return data;
    }

    public static String getKitchens() {
        String url = Constants.API_HOST + Constants.API_KITCHENS;
        String data = Cache.get(url, true);
        return data;
    }

    public static boolean isTimerSet(Context context) {
        // A timer counts as set for any stored time other than 0.
        return getTimerTime(context) != 0;
    }

    /**
     * Falls back to the stored email when either the title or the token is empty; for example, a
     * title of "Chef" with an empty TOKEN returns the email.
     */
    public static String getProfileTitle() {
        String email = Preferences.getString("EMAIL");
        String title = Preferences.getString("title");
        if (title.isEmpty() || Preferences.getString("TOKEN").isEmpty()) {
            title = email;
        }
        return title;
    }

    /**
     * The list is sorted first and the two fixed entries are inserted afterwards, at index 0
     * (empty id) and index 1 (id "all"), so they stay on top whatever the sort order is.
     */
    public static ArrayList<Rubrick> getRubrics(){
        String strCookBook = getCookbookRubrics();
        ArrayList<Rubrick> rubrics = getRubricsList(strCookBook);
        Collections.sort(rubrics);
        Rubrick common = new Rubrick("", Application.getContext().getString(R.string.cookbook));
        rubrics.add(0, common);
        common = new Rubrick("all", Application.getContext().getString(R.string.cookbook_common));
        rubrics.add(1, common);
        return rubrics;
    }

    /**
     * Same parsing as getRubrics but without the two fixed entries; ids "" and "all" are filtered
     * out in case the cached JSON holds them.
     */
    public static ArrayList<Rubrick> getRubricsClear(){
        String data = getCookbookRubrics();
        ArrayList<Rubrick> rubrics = getRubricsList(data);
        ArrayList<Rubrick> result = new ArrayList<>();
        for (Rubrick rubrick : rubrics){
            if (!rubrick.id.equals("") && !rubrick.id.equals("all")){
                result.add(rubrick);
            }
        }
        Collections.sort(result);
        return result;
    }
    /**
     * Each top-level key other than "all", "error" and "description" becomes a Rubrick with the
     * key as id and its value as text; for example, {"12":"Soups","error":"0"} gives a single
     * rubric with id "12". JSON that fails to parse gives an empty list.
     */
    public static ArrayList<Rubrick> getRubricsList(String data){
        ArrayList<Rubrick> rubrics = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(data);
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                if (!key.equals("all")
                && !key.equals("error")
                && !key.equals("description")){
                    String value = jo.optString(key);
                    Rubrick rubrick = new Rubrick(key, value);
                    rubrics.add(rubrick);
                }
            }

        } catch (JSONException ignored) {
        }
        return rubrics;
    }

    /**
     * Parses the bundled "apps.txt" asset with Gson.
     */
    public static AdsSettings getDefaultAdsSettings() {
        String res = CommonUtils.loadAssetTextAsString(Application.getContext(), "apps.txt");
        Gson gson = new Gson();
        return gson.fromJson(res, AdsSettings.class);
    }

    /**
     * Stored "adsSettings" take priority over the asset whenever they are non-empty, after every
     * "<br>" has been removed from the text so it can be parsed.
     */
    public static AdsSettings getAdsSettings() {
        AdsSettings defaultAdsSettings = getDefaultAdsSettings();
        String adsSettings = Preferences.getPreferences().getString("adsSettings", "");
        if (!adsSettings.equals("")) {
            Gson gson = new Gson();
            adsSettings = adsSettings.replace("<br>", "");
            AdsSettings loadedSettings = gson.fromJson(adsSettings, AdsSettings.class);
            return loadedSettings;
        }
        return defaultAdsSettings;
    }

    public static List<ApplicationInfo> getInstalledApps(Context context){

        // The GET_META_DATA flag makes each returned ApplicationInfo include its meta-data bundle.
        return context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    }

    /**
     * Builds the dish menu: the first entry (id 0) is always present, and the second (id 1) is
     * added only if the cached categories give at least one child. Bad JSON or a missing
     * "categories" array leaves only the first entry.
     */
    public static ArrayList<ItemDish> getDishesData() {
        ArrayList<ItemDish> dishes = new ArrayList<>();
        ItemDish newItem = new ItemDish();
        newItem.id = 0;
        newItem.title = Application.getContext().getString(R.string.new_recipes_title);
        dishes.add(newItem);

        try {
            ItemDish recipesItem = new ItemDish();
            recipesItem.id = 1;
            recipesItem.title = CommonUtils.getRubricName();
            String data = getCategories();
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                ItemDish item = new ItemDish();
                String jsonString = jsonArray.optString(i, "");
                // optString gives each element as JSON text; elements that are empty arrays, "[]",
                // are skipped, and the rest are parsed by ItemDish.
                if (!jsonString.equals("[]")) {
                    item.parseFromJSON(jsonArray.optString(i, ""), false);
                    recipesItem.children.add(item);
                }
            }
            if (recipesItem.children.size() != 0) {
                dishes.add(recipesItem);
            }
        } catch (JSONException e) {
        }
        return dishes;
    }

    public static boolean isSplashAlreadyStart(){
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        // Defaults to true when never stored.
        return pref.getBoolean("isSplashAlreadyStart", true);
    }

    public static void setSplashAlreadyStart(boolean isSplashAlreadyStart) {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isSplashAlreadyStart", isSplashAlreadyStart).apply();
    }

    public static boolean isMuteOn() {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        // Defaults to true when never stored.
        return pref.getBoolean("isMuteOn", true);
    }

    public static void setIsMuteOn(boolean isMuteOn) {
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isMuteOn", isMuteOn).apply();
    }

    public static long getLastSplashLoadTime(){
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        return pref.getLong("lastSplashLoadTime", 0);
    }
    /**
     * Takes no argument and always records the current time.
     */
    public static void setLastSplashLoadTime(){
        SharedPreferences pref = getDefaultSharedPreferences(Application.getContext());
        pref.edit().putLong("lastSplashLoadTime", System.currentTimeMillis()).apply();
    }

    public static void clearCashForKK() {
        // Removes only the cache entry keyed by the bare cookbook-recipes URL.
        Cache.delete(Constants.API_HOST + Constants.API_COOKBOOK_RECIPES);
    }

    /**
     * Merges entries with the same exact name, joining their amounts with " + "; for example, salt
     * "1 tsp" and salt "pinch" become one salt "1 tsp + pinch". The result is a new list whose
     * order follows HashMap iteration, not the input order.
     */
    public static ArrayList<Ingredient> executeDuplicateIngredients(ArrayList<Ingredient> ingredients) {
        HashMap<String, String> uniqueValues = new HashMap<>();
        for (Ingredient ingredient : ingredients) {
            if (uniqueValues.containsKey(ingredient.getName())) {
                String amount = uniqueValues.get(ingredient.getName());
                amount += " + " + ingredient.getAmount();
                uniqueValues.put(ingredient.getName(), amount);
            } else {
                uniqueValues.put(ingredient.getName(), ingredient.getAmount());
            }
        }
        ingredients = new ArrayList<>();
        Set<String> keys = uniqueValues.keySet();

        for (String name : keys) {
            Ingredient ingredient = new Ingredient(name, uniqueValues.get(name));
            ingredients.add(ingredient);
        }

        return ingredients;
    }

    /**
     * This flag goes through the Preferences helper, not the SharedPreferences used elsewhere in
     * this class.
     */
    public static boolean isIngredientsLoading() {
        return Preferences.getBoolean("isIngredientsLoading", false);
    }

    public static void setIngredientsLoading(boolean ingredientsLoading) {
        Preferences.putBoolean("isIngredientsLoading", ingredientsLoading);
    }

    /**
     * Resets the ingredients-loading flag so a value left over from an earlier session does not
     * carry into this one.
     */
    public static void startNewSession() {
        // set siingleton things that needed for clear
        setIngredientsLoading(false);
    }
}
