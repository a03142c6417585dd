/*
 * Fetches a server response on a background thread, preferring the local cache when offline or
 * when caching is allowed, parses it by request kind and hands the result to a listener on the UI
 * thread. doInBackground builds the URL with generateUrl, reads Cache or calls the network through
 * OkHttp, and passes the text to parseResult, which writes network text to the cache, falls back
 * to cached text when the text is empty and picks a parser from the address string. The static
 * half shares one dialog and a synchronized map from URL to a reconnect runnable. networkFailed,
 * serverFailed and reconnectWithoutDialog repost that runnable on a shared Handler up to
 * MAX_RECONNECTIONS times, and deleteTask cancels and forgets it.
 */
package com.veldavo.povarenok.server;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.NewsList;
import com.veldavo.povarenok.data.RecipesList;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.util.Cache;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.RunnableWithCount;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAsyncTask extends AsyncTask<String, Integer, Object> {

    /**
     * Upper bound for a runnable's attempt count; once an increment takes it past 10,
     * reconnectToServer shows a failure alert and reconnectWithoutDialog drops the entry instead
     * of reposting.
     */
    public static final int MAX_RECONNECTIONS = 10;
    /**
     * Delay in milliseconds (10 s) before a reposted reconnect runs, used by serverFailed and
     * reconnectWithoutDialog; the retry confirmed in networkFailed posts with no delay.
     */
    private static final int RECONNECT_INTERVAL = 10000;

    private OnGetRequestAsyncTaskListener onGetRequestAsyncTaskListener;

    /**
     * One dialog shared by every task and the static helpers; showing a new alert dismisses the
     * one held here, and the dismiss listeners reset it to null.
     */
    static Dialog dialog;
    /**
     * Maps a request URL to the runnable that repeats it; doInBackground writes it from a worker
     * thread before a network call, and the reconnect helpers read it on the caller's thread,
     * hence the synchronized wrapper.
     */
    private static Map<String, RunnableWithCount> runnableList = Collections.synchronizedMap(new HashMap<String, RunnableWithCount>());
    /**
     * Created when the class is initialized, so it binds to the Looper of that thread and posted
     * reconnects run there.
     */
    static Handler reconnectHandler = new Handler();
    Context context;
    /**
     * Runnable registered for retries of this task's URL; when null, no reconnect entry is stored.
     */
    RunnableWithCount toReconnect;
    /**
     * Last URL handed to parseResult; onPostExecute reports it to the listener as the address.
     */
    String urlString;

    // Флаг, показывающий необходимо ли использовать кэш
    boolean useCache = true;

    /**
     * Create a new RequestAsyncTask.
     *
     * @param onGetRequestAsyncTaskListener This OnGetRequestAsyncTaskListener will be notified of
     *                                      the result of the RequestAsyncTask.
     */
    public RequestAsyncTask(Context context, OnGetRequestAsyncTaskListener onGetRequestAsyncTaskListener, boolean useCache, RunnableWithCount toReconnect) {
        this.onGetRequestAsyncTaskListener = onGetRequestAsyncTaskListener;
        this.context = context;
        // False forces a network request even when cached text exists, although an offline request
        // still answers from the cache first.
        this.useCache = useCache;
        this.toReconnect = toReconnect;
    }

    /**
     * Builds the request URL from the first two strings and the following name/value pairs.
     *
     * @return the full URL and the parameters used as the cache key (without "skip")
     */
    private String[] generateUrl(String... strings) {
        // The first one or two strings are joined as base and path. For example ("B",
        // "multirecipes", "rubric", "5", "skip", "20") gives the URL
        // "Bmultirecipes?rubric=5&skip=20" and the cache key "rubric=5".
        int maxAddress = Math.min(strings.length, 2);
        String url = "";
        for (int i = 0; i < maxAddress; i++) {
            url = url + strings[i];
        }
        String cachedParams = "";
        if (strings.length > 2) {
            String urlParameters = "";
            // Name/value pairs start at index 2 and alternate, so a name at i has its value at
            // i+1.
            for (int i = 2; i < strings.length; i += 2) {
                if (i != 2) urlParameters += "&";
                urlParameters += strings[i] + "=" + strings[i + 1];
                // The paging parameter "skip" is left out of the key, so pages that differ only by
                // skip get the same key; kept pairs are joined with no separator.
                if (!strings[i].contentEquals("skip"))
                    cachedParams += strings[i] + "=" + strings[i + 1];
            }
            url += "?";
            url += urlParameters;
        }
        return new String[]{url, cachedParams};
    }

    /**
     * Loads the data for the request on a background thread, from the cache or the network,
     * and returns the parsed result to the UI thread. The result will be the first parameter
     * to onPostExecute.
     *
     * @return the parsed result, or null if nothing could be loaded or parsed
     */
    @Override
    protected Object doInBackground(String... strings) {
        Object result = null;

        String[] urlStrings = generateUrl(strings);
        String urlString = urlStrings[0];
        try {
            AppLog.server("URL address: " + urlString + " useCache: " + useCache);
            // Offline with a non-empty cached copy: parse it and return. With no copy, execution
            // falls through to the network attempt, whose failure is caught below.
            if (!NetworkUtils.hasInternet()) {
                String resultString = Cache.get(urlString);
                if (resultString != null && !resultString.isEmpty()) {
                    result = parseResult(strings[1], resultString, urlString, urlStrings[1], true);
                    return result;
                }
            }
            // Online, cached text is used only when useCache is true; otherwise the network is
            // queried.
            String resultString = Cache.get(urlString);
            if (useCache && resultString != null &&
                    !resultString.isEmpty()) {
                result = parseResult(strings[1], resultString, urlString, urlStrings[1], true);
                return result;
            } else {
                // Удаляем кэш лишь когда необходимо получить данные из Сети.
                Cache.refresh(urlStrings[1]);
                // Registers the retry runnable only for the first task of a URL, so a later task
                // keeps the earlier runnable and its attempt count.
                if (!runnableList.containsKey(urlString) && toReconnect != null)
                    runnableList.put(urlString, toReconnect);
                OkHttpClient client = new OkHttpClient();
                // Connect timeout 15 s, read timeout 10 s; a timeout throws and lands in the catch
                // below.
                client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder()
                        .url(urlString)
                        .build();
                Response response = client.newCall(request).execute();
                // Index 1 when a path string was given, 0 when only one string was passed; that
                // string names the request kind for parseResult.
                int maxAddress = Math.min(strings.length, 2) - 1;
                String s = response.body().string();
                // ответ с ошибкой (404, 500) не данные: берём их из кэша
                if (!response.isSuccessful()) s = "";
                // An empty s makes parseResult fall back to Cache.forceFromCache for this URL.
                result = parseResult(strings[maxAddress], s, urlString, urlStrings[1], false);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        // A null or Error result, including one left by a caught exception, gets one more parse
        // with empty text, which reads the forced cache copy; if that is empty too, null reaches
        // the listener.
        if (result == null || result instanceof Error) {
            int maxAddress = Math.min(strings.length, 2) - 1;
            result = parseResult(strings[maxAddress], "", urlString, "", false);
        }
        return result;
    }

    /**
     * Turns response text into the object for the request kind named by address; a true useCache
     * means the text came from the cache and is not written back.
     */
    private Object parseResult(String address, String resultString, String urlString, String cachedParams, boolean useCache) {
        Object result = null;
        this.urlString = urlString;
        // Null or empty text is replaced by whatever the cache holds for the URL.
        if (resultString == null || resultString.isEmpty()) {
            resultString = Cache.forceFromCache(urlString);
        } else {
            // Fresh network text is stored under its key, except for "launch" responses.
            if (!address.contentEquals("launch") && !useCache) {
                Cache.put(urlString, resultString, cachedParams);
            }
        }
        if (resultString != null && !resultString.isEmpty()) {
            // Text from the hard-coded API prefix, stylesheet URLs and the first-launch address is
            // returned raw, without the JSON checks.
            if (!urlString.startsWith("http://api.recipe-site.example/app/")
                    && !urlString.endsWith(".css")
                    && !address.contentEquals("http://login.portal.example/app/firstlaunch/")) {
                try {
                    // A JSON object whose error field is "1" becomes an Error carrying the
                    // description; text that is not a JSON object throws JSONException, which is
                    // ignored so parsing continues.
                    JSONObject jsonErrorObject = new JSONObject(resultString);
                    if (jsonErrorObject.has("error")) {
                        if (jsonErrorObject.optString("error").contentEquals("1")) {
                            String errorText = jsonErrorObject.optString("description", "");
                            result = new Error(errorText);
                            return result;
                        }
                    }
                } catch (JSONException e) {
                }
                try {
                    // Most kinds match exactly; "multirecipes" and "multisearch" match as
                    // substrings so longer addresses route there too. An unknown address leaves
                    // result null.
                    if (address.contentEquals("multicategories")) {
                        result = RightMenu.getInstance().parseRightMenu(resultString, RightMenu.TYPE_CATEGORIES);
                    }
                    // Функция парсинга рецептов по поиску или по конкретной рубрике
                    else if (address.contains("multirecipes") || address.contains("multisearch")) {
                        result = new RecipesList(resultString);
                    } else if (address.contentEquals("launch")) {
                        // Every double quote is removed, so a quoted JSON string such as "x"
                        // becomes x.
                        String update = resultString.replaceAll("\"", "");
                        result = update;
                        AppLog.server("update: " + update);
                    } else if (address.contentEquals("get-kk-rubrics")) {
                        result = RightMenu.getInstance().parseCookbook(resultString);
                    } else if (address.contentEquals("get-kk-recipes")) {
                        result = new RecipesList(resultString);
                    } else if (address.contentEquals("get-userinfo")) {
                        JSONObject jsonObject = new JSONObject(resultString);
                        // The result is "error", the title text, or null when neither key is
                        // present.
                        if (jsonObject.has("error"))
                            result = "error";
                        else if (jsonObject.has("title"))
                            result = jsonObject.optString("title");
                    } else if (address.contentEquals("save-push-token")) {
                        JSONObject jsonObject = new JSONObject(resultString);
                        String tokenSet = jsonObject.optString("status");
                        // Only a status other than ok sets a result (an Error); "ok" leaves null,
                        // which makes doInBackground run its empty-text fallback.
                        if (!tokenSet.equals("ok")) {
                            result = new Error(tokenSet);
                        }
                    } else if (address.contentEquals("get-notification-list")) {
                        result = new NewsList(resultString);
                    } else if (address.contentEquals("get-recipe-info")) {
                        JSONObject jsonObject = new JSONObject(resultString);
                        result = ItemRecipes.parse(jsonObject);
                    }
                } catch (JSONException e) {
                }
            } else {
                // Raw text for the excluded URLs, with no parsing.
                result = resultString;
            }
        }
        return result;
    }

    /**
     * Update the progress. This is handled automatically by the AsyncTask on the UI thread.
     *
     * @param progress An array of Integers. Each one is a progress in the total amount of progress for
     *                 this task.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread; listener exceptions are logged so they do not escape the
        // AsyncTask callback.
        try {
            if (onGetRequestAsyncTaskListener != null)
                onGetRequestAsyncTaskListener.onGetRequestAsyncTaskResult(result, urlString);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Receives the parsed object (null, a String, an Error or a data object) together with the URL
     * it came from.
     */
    public interface OnGetRequestAsyncTaskListener {
        void onGetRequestAsyncTaskResult(Object result, String address);
    }

    /**
     * Only URLs registered in runnableList get the alert; its button restarts the retry at once,
     * counting as one attempt.
     */
    public static void networkFailed(final Context context, final String url) {
        RunnableWithCount toReconnect = runnableList.get(url);
        if (toReconnect != null) {
            final String alertDialogMsg = context.getString(R.string.network_alert);
            final int okTxtId = R.string.network_ok;
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                    reconnectToServer(context, 0, url);
                }
            };
            showAlertDialog(context, alertDialogMsg, okTxtId, listener);
        }
    }

    /**
     * Shows the same network alert with a caller-supplied button handler and no retry bookkeeping.
     */
    public static void networkFailed(final Context context, final DialogInterface.OnClickListener listener) {
        final String alertDialogMsg = context.getString(R.string.network_alert);
        final int okTxtId = R.string.network_ok;
        showAlertDialog(context, alertDialogMsg, okTxtId, listener);
    }

    /**
     * Same dialog flow with the load-failed text and a repeat button wired to the caller's
     * handler.
     */
    public static void loadFailed(final Context context, final DialogInterface.OnClickListener listener) {
        final String alertDialogMsg = context.getString(R.string.load_failed);
        final int okTxtId = R.string.load_repeat;
        showAlertDialog(context, alertDialogMsg, okTxtId, listener);
    }

    /**
     * Retries without asking after RECONNECT_INTERVAL; past MAX_RECONNECTIONS reconnectToServer
     * shows an alert instead.
     */
    public static void serverFailed(final Context context, final String url) {
        reconnectToServer(context, RECONNECT_INTERVAL, url);
    }

    /**
     * Removes a pending post of the runnable and forgets the URL, so later failure calls for it do
     * nothing; a null URL is ignored.
     */
    public static void deleteTask(String url) {
        if (url != null) {
            RunnableWithCount toReconnect = runnableList.get(url);
            if (toReconnect != null) {
                reconnectHandler.removeCallbacks(toReconnect);
                runnableList.remove(url);
            }
        }
    }

    /**
     * Shows a cancelable progress dialog only when no shared dialog exists; dismissing it cancels
     * the URL's retries and clears the shared reference.
     */
    private static void showReconnectProgressDialog(Context context, final String url) {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.progress_title)).setCancelable(true).setView(View.inflate(context, R.layout.progress_layout, null)).setNegativeButton(
                    context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });

            dialog = builder.create();
            try {
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        deleteTask(url);
                        RequestAsyncTask.dialog = null;
                    }
                });
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }

    /**
     * Replaces any visible shared dialog with a message dialog whose single button uses the given
     * text and handler.
     */
    public static void showAlertDialog(Context context, String msg, int okTxtId,
                                       final DialogInterface.OnClickListener listener) {
        try {
            // Dismiss can throw IllegalArgumentException when the window is no longer attached;
            // catching it lets the new dialog still be built.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.progress_title)).setMessage(msg).setCancelable(true).setNegativeButton(okTxtId, listener);

        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the shared field only if it still points at this dialog, so a newer
                // dialog stored meanwhile is kept.
                if (RequestAsyncTask.dialog == dialog) RequestAsyncTask.dialog = null;
            }
        });
        try {
            // Errors from show are logged rather than thrown.
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }

    }

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void closeDialog() {
        if (isDialogShowing()) dialog.dismiss();
    }


    /**
     * The count is raised before the check: starting from 0, calls one to ten post the runnable
     * and the eleventh, reaching 11, shows the failure alert. The entry stays in the map, so each
     * later call raises the count and alerts again.
     */
    private static void reconnectToServer(final Context context, final long msDelayed, final String url) {
        RunnableWithCount toReconnect = runnableList.get(url);
        if (toReconnect != null) {
            int count = toReconnect.getCount();
            toReconnect.setCount(++count);
            if (count <= MAX_RECONNECTIONS) {
                reconnectHandler.postDelayed(toReconnect, msDelayed);
            } else {
                final String alertDialogMsg = context.getString(R.string.failed_to_reconnect);
                final int okTxtId = android.R.string.ok;

                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                };
                showAlertDialog(context, alertDialogMsg, okTxtId, listener);
            }
        }
    }

    /**
     * Same counting as reconnectToServer with the fixed delay, but past the limit it calls
     * deleteTask instead of alerting.
     */
    public static void reconnectWithoutDialog(final String url) {
        RunnableWithCount toReconnect = runnableList.get(url);
        if (toReconnect != null) {
            int count = toReconnect.getCount();
            toReconnect.setCount(++count);
            if (count <= MAX_RECONNECTIONS) {
                reconnectHandler.postDelayed(toReconnect, RECONNECT_INTERVAL);
            } else {
                deleteTask(url);
            }
        }
    }
}
