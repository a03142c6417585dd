/*
 * Fetches one URL as text on a background thread and passes the body, or null when the call or
 * read fails, to a RequestAsyncTask listener on the UI thread. The constructor calls execute
 * itself, so creating an instance starts the request, and the instance must be created on a thread
 * where AsyncTask may be started.
 */
package com.veldavo.povarenok.server;

import android.os.AsyncTask;

import com.veldavo.povarenok.AppLog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SimpleRequest extends AsyncTask<String, Integer, String> {

    private RequestAsyncTask.OnGetRequestAsyncTaskListener onGetRequestAsyncTaskListener;

    private String url;

    public SimpleRequest(String url, RequestAsyncTask.OnGetRequestAsyncTaskListener onGetRequestAsyncTaskListener) {
        this.onGetRequestAsyncTaskListener = onGetRequestAsyncTaskListener;
        this.url = url;
        execute();
    }
    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Stays null when the call or body read throws; the HTTP status is not checked, so the
        // text of an error response is returned as the body.
        String s = null;
        try {
            Response response = client.newCall(request).execute();
            s = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Exceptions thrown by the listener are logged instead of propagating.
            onGetRequestAsyncTaskListener.onGetRequestAsyncTaskResult(result,url);
        } catch (Exception e){
            AppLog.error(e);
        }
        super.onPostExecute(result);
    }
}
