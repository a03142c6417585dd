/*
 * Groups static helpers that build GET URLs for the cookbook API, send them through
 * ServerUtils.queryGet, and pass the result on to a caller's listener. Responses are stored in
 * Preferences, parsed into RightMenu or Cache, or decoded with Gson into result objects; failures
 * are logged through AppLog. Methods that take an Activity owner post their Toasts and listener
 * calls through owner.runOnUiThread. The others call their listener directly from the queryGet
 * callback. Account-specific requests put the stored "TOKEN" preference into the query string, and
 * several successful edits set "isCookBookUpdated" so other code can see the cookbook changed.
 */
package com.veldavo.povarenok.server;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.BuildConfig;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.ResultRecipeCheckRequest;
import com.veldavo.povarenok.data.ResultRubricRequest;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.listener.OnCheckRecipeListener;
import com.veldavo.povarenok.listener.OnEndListener;
import com.veldavo.povarenok.listener.OnRubricCreateListener;
import com.veldavo.povarenok.listener.OnRubricsRequestListener;
import com.veldavo.povarenok.util.Cache;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Api {

    public static class App {

        /**
         * Stores the raw response under "adsSettings". A failure while storing is only logged, and
         * the listener still gets onSuccess with the tag "multireklama". A network error goes to
         * listener.onError.
         */
        public static void getAdsSettings(final OnRubricsRequestListener listener) {

            String url = "http://api.cookbook.example/api/multireklama";

            ServerUtils.queryGet(url, false, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        Preferences.putString("adsSettings", res);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    listener.onSuccess(res, "multireklama");
                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                    AppLog.server(e.toString());
                }
            });

        }
    }

    public static class Rubrics {

        /**
         * Parses the response into RightMenu as categories, then caches it under its own URL. If
         * either step throws, the listener gets onError instead of onSuccess, so each response
         * gives one of the two callbacks.
         */
        public static void getCategories(final OnRubricsRequestListener listener) {

            String url = "http://api.cookbook.example/api/multicategories?appid=141";

            ServerUtils.queryGet(url, false, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseRightMenu(res, RightMenu.TYPE_CATEGORIES);
                        Cache.put("http://api.cookbook.example/api/multicategories?appid=141", res, " ");
                    } catch (Exception e) {
                        listener.onError(e);
                        return;
                    }
                    listener.onSuccess(res, "multicategories");
                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                    AppLog.server(e.toString());
                }
            });

        }
    }

    public static class KK {

        /**
         * Passes an empty OnEndListener, so RightMenu's cookbook data is refreshed and completion
         * is ignored; createRubric uses this after each server reply.
         */
        public static void getCookbookRubrics() {
            getCookbookRubrics(new OnEndListener() {
                @Override
                public void onEnd() {

                }
            });
        }

        /**
         * A parse failure is logged and onEnd still fires; a network error is only logged and
         * onEnd is never called.
         */
        public static void getCookbookRubrics(final OnEndListener listener) {

            String url = UrlUtils.getCookBookUrl();

            ServerUtils.queryGet(url, true, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseCookbook(res);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    if(listener != null) listener.onEnd();
                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());
                }
            });
        }

        /**
         * Same request as above, but reports through OnRubricsRequestListener with the tag
         * "get-kk-rubrics". A parse failure still yields onSuccess with the raw response. The
         * listener may be null.
         */
        public static void getCookbookRubrics(final OnRubricsRequestListener listener) {

            String url = UrlUtils.getCookBookUrl();

            ServerUtils.queryGet(url, true, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseCookbook(res);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    if(listener != null) listener.onSuccess(res, "get-kk-rubrics");
                }

                @Override
                public void onError(Exception e) {
                    if(listener != null) listener.onError(e);
                    AppLog.server(e.toString());
                }
            });
        }

        /**
         * On a successful reply the listener gets onCheck(false), the same value isRecipeInKK
         * reports for a recipe that does not exist, and "isCookBookUpdated" is set. An
         * unsuccessful reply and a network error show the same failure Toast and leave the
         * listener uncalled.
         */
        public static void deleteRecipeFromKK(final Activity owner, String recipe_id, final OnCheckRecipeListener listener) {

            String url = "http://api.cookbook.example/api/delete-kk-recipe?token="
                    + Preferences.getString("TOKEN")
                    + "&recipe_id=" + recipe_id;

            ServerUtils.queryGet(url, false, new OnServerResponseListener() {
                @Override
                public void onResult(final String res) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(ServerUtils.isSuccess(res)) {
                                Toast.makeText(owner, R.string.msg_delete_recipe_from_kk_success, Toast.LENGTH_SHORT).show();
                                listener.onCheck(false);
                                Preferences.putBoolean("isCookBookUpdated", true);
                            }else {
                                Toast.makeText(owner, R.string.msg_delete_recipe_from_kk_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(owner, R.string.msg_delete_recipe_from_kk_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppLog.server(e.toString());
                }
            });
        }

        public static void createRubric(final Activity owner, String rubrickName, final OnRubricCreateListener listener) {

            // Only the rubric name is passed through Uri.encode, because it is free text from the
            // user; the token is inserted as stored.
            String url = "http://api.cookbook.example/api/add-kk-rubric?token="
                    + Preferences.getString("TOKEN")
                    + "&rubric=" + Uri.encode(rubrickName);

            ServerUtils.queryGet(url, false, new OnServerResponseListener() {
                @Override
                public void onResult(final String res) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(ServerUtils.isSuccess(res)) {
                                Gson gson = new Gson();
                                // The new rubric's numeric id is handed on as a string, so an id
                                // of 17 reaches onCreated as "17".
                                ResultRubricRequest data = gson.fromJson(res, ResultRubricRequest.class);
                                listener.onCreated(data.getId()+"");
                            }else {
                                Toast.makeText(owner, R.string.msg_create_new_rubric_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Runs on the callback thread after every server reply, whether it succeeded
                    // or not, so the cookbook rubrics are re-fetched in both cases.
                    KK.getCookbookRubrics();
                }

                @Override
                public void onError(Exception e) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(owner, R.string.msg_create_new_rubric_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppLog.server(e.toString());
                }
            });
        }

        /**
         * On success the listener gets onCheck(true) and "isCookBookUpdated" is set. An
         * unsuccessful reply shows msg_add_to_kk_err, while a network error shows a different
         * string, msg_add_to_kk_fail.
         */
        public static void addToKK(final Activity owner, final int recipe_id, String rubrick_id, final OnCheckRecipeListener listener) {
            String url = "http://api.cookbook.example/api/add-kk-recipe?token=" +
                    Preferences.getString("TOKEN") +
                    "&rubric_id=" + rubrick_id +
                    "&recipe_id=" + recipe_id;

            ServerUtils.queryGet(url, false, new OnServerResponseListener() {
                @Override
                public void onResult(final String res) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(ServerUtils.isSuccess(res)) {
                                listener.onCheck(true);
                                Preferences.putBoolean("isCookBookUpdated", true);
                                Toast.makeText(owner, R.string.msg_add_to_kk_success, Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(owner, R.string.msg_add_to_kk_err, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(owner, R.string.msg_add_to_kk_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppLog.server(e.toString());
                }
            });
        }

        /**
         * Reports true only when exists equals 1, so 0 or any other value gives false. A parse
         * exception or a network error also gives false, so every outcome ends in an onCheck call
         * on the UI thread.
         */
        public static void isRecipeInKK(final Activity owner, final int recipe_id, final OnCheckRecipeListener listener) {

            String url = "http://api.cookbook.example/api/check-kk-recipe?token=" +
                    Preferences.getString("TOKEN") +
                    "&recipe_id=" + recipe_id;

            ServerUtils.queryGet(url, false, new OnServerResponseListener() {
                @Override
                public void onResult(final String res) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Gson gson = new Gson();
                                ResultRecipeCheckRequest data = gson.fromJson(res, ResultRecipeCheckRequest.class);

                                listener.onCheck(data.getExists() == 1);
                            }catch (Exception e) {
                                AppLog.error(e);
                                listener.onCheck(false);
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCheck(false);
                        }
                    });
                }
            });
        }
    }

    public static class Recipes {

        public static void getIngredientList(final Activity owner, String recipeId, final RequestAsyncTask.OnGetRequestAsyncTaskListener listener) {

            // Both guards return without calling the listener, so the caller gets only a Toast in
            // these cases.
            if (!NetworkUtils.hasInternet()) {
                Toast.makeText(owner, owner.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                return;
            }

            // The ingredients-loading flag allows one request at a time. It is set here and
            // cleared on either a parsed result or onError.
            if (Data.isIngredientsLoading()) {
                Toast.makeText(owner, owner.getString(R.string.msg_ingredients_is_loading), Toast.LENGTH_SHORT).show();
                return;
            }
            Data.setIngredientsLoading(true);

            final String url = "http://api.cookbook.example/api/get-ingredients-list?recipeid=" + recipeId;

            ServerUtils.queryGet(url, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        Gson gson = new Gson();
                        ArrayList<Ingredient> list = gson.fromJson(res, new TypeToken<ArrayList<Ingredient>>() {
                        }.getType());
                        // The parsed list goes through Data.executeDuplicateIngredients before it
                        // is delivered, together with the request URL. This call is made on the
                        // callback thread, not through runOnUiThread.
                        listener.onGetRequestAsyncTaskResult(Data.executeDuplicateIngredients(list), url);
                    } catch (Exception e) {
                        // A parse failure is sent into onError, which clears the loading flag and
                        // shows the failure Toast; the return skips the second clear below.
                        onError(e);
                        return;
                    }

                    Data.setIngredientsLoading(false);
                }

                @Override
                public void onError(Exception e) {
                    Data.setIngredientsLoading(false);

                    AppLog.server(e.toString());

                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(owner, owner.getString(R.string.msg_ingredients_loading_faild), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    public static class News {

        public static void getNews(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener) {
            // The base URL and the method name are passed as separate array elements for ApiClient
            // to combine.
            ApiClient.startRequest(context, listener, new String[]{"http://api.cookbook.example/api/", "get-notification-list"}, false);
        }
    }

    public static class Push {

        public static void savePushToken(Context context) {
            // Fire-and-forget form: with no owner and no listener, its only effect is the
            // timestamp stored on an "ok" reply.
            savePushToken(context, null, null);
        }

        public static void savePushToken(Context context, final Activity owner, final OnApiListener listener) {

            // Identifies this installation by push id, device id, screen class (tablet or
            // smartphone) and BuildConfig.PROJECT_ID, with the channel list from Data.
            String url = "http://api.cookbook.example/api/save-push-token/" +
                    "?token=" + Data.getPushDeviceId() +
                    "&os=android" +
                    "&screen=" + (CommonUtils.isTablet() ? "tablet" : "smartphone") +
                    "&device=" + CommonUtils.getDeviceID() +
                    "&app=" + BuildConfig.PROJECT_ID +
                    "&channels=" + Data.getChannels(context);

            AppLog.server(Data.getChannels(context));

            ServerUtils.queryGet(url, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    // Any reply that contains "ok" anywhere counts as saved and records the
                    // current epoch millis. The listener gets onSuccess for every reply, even one
                    // without "ok".
                    if (res.contains("ok")) {
                        Data.setPushIdDateSet(System.currentTimeMillis());
                    }

                    // With no owner the listener runs on the callback thread; with an owner it is
                    // posted to that activity's UI thread.
                    if (owner == null) {
                        if (listener != null)
                            listener.onSuccess();
                    } else {
                        owner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onSuccess();
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());
                    if (owner == null) {
                        if (listener != null)
                            listener.onError();
                    } else {
                        owner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onError();
                            }
                        });
                    }
                }
            });
        }

        /**
         * Unlike savePushToken, this stamps the push-id time on any reply without checking its
         * content. The app id is the literal 141 rather than BuildConfig.PROJECT_ID.
         */
        public static void updateTime() {

            String url = "http://api.cookbook.example/api/updatetime" +
                    "?token=" + Data.getPushDeviceId() +
                    "&device=" + CommonUtils.getDeviceID() +
                    "&app=141";

            ServerUtils.queryGet(url, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    AppLog.server(res);
                    Data.setPushIdDateSet(System.currentTimeMillis());
                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());
                }
            });
        }
    }
}
