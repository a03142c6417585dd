/*
 * Runs GET requests through one shared OkHttp client and answers a listener with either response
 * text or an error, substituting cached text whenever the request cannot deliver. With no
 * connection the listener is called at once on the caller's thread; otherwise enqueue runs the
 * callbacks on an OkHttp worker thread. isSuccess checks response text for an ok status.
 */
package com.veldavo.povarenok.server;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.util.Cache;
import com.veldavo.povarenok.util.NetworkUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ServerUtils {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final OkHttpClient client = new OkHttpClient();

    public static void queryGet(String url, OnServerResponseListener listener) {
        queryGet(url, false, listener);
    }

    public static void queryGet(final String url, final boolean useCache, final OnServerResponseListener listener) {
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        AppLog.server(url);
        AppLog.appendLog("request " + url);
        if (!NetworkUtils.hasInternet()) {
            String res = Cache.get(url);
            // An empty cached string counts as no copy and becomes an onError.
            if (!res.equals("")) listener.onResult(res);
            else listener.onError(new IOException("No internet"));
        } else {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Transport failures also prefer a cached copy over reporting the error.
                    String res = Cache.get(url);
                    if (!res.equals("")) listener.onResult(res);
                    else listener.onError(e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        boolean isSuccess = response.isSuccessful();
                        String res = response.body().string();
                        AppLog.server(isSuccess + " " + res);
                        // A non-2xx status becomes an IOException so it joins the same cache
                        // fallback as read errors; the listener then gets cached text if any
                        // exists.
                        if (!isSuccess) throw new IOException("HTTP " + response.code());
                        listener.onResult(res);
                        AppLog.appendLog("request success result: " + res);
                        // Only successful responses are cached, and only with useCache set, using
                        // a single space as the parameter string.
                        if (useCache) Cache.put(url, res, " ");
                    } catch (IOException e) {
                        AppLog.appendLog("request err result: " + e);

                        Headers responseHeaders = response.headers();
                        for (int i = 0; i < responseHeaders.size(); i++) {
                            AppLog.appendLog("headers " + responseHeaders.name(i) + " : " + responseHeaders.value(i));
                        }
                        String res = Cache.get(url);
                        if (!res.equals("")) listener.onResult(res);
                        else listener.onError(e);
                    }
                }
            });
        }
    }


    /**
     * Plain substring test for a compact "status":"ok" pair; spaces around the colon make it
     * false.
     */
    public static boolean isSuccess(String res) {
        return res.contains("\"status\":\"ok\"");
    }
}
