/*
 * Obtains a push registration id off the main thread and, when one comes back, stores it through
 * Data and tells the optional listener. A failed registration yields an empty string, which stops
 * both storage and the callback.
 */
package com.veldavo.povarenok.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.util.Data;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmRegistration extends AsyncTask<String, String, String> {
    private GoogleCloudMessaging gcm;
    private OnEndListener onEndListener;

    public GcmRegistration(Context c, OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
        gcm = GoogleCloudMessaging.getInstance(c);
    }

    /**
     * Leaves onEndListener null, so a successful id is stored but no one is called back.
     */
    public GcmRegistration(Context c) {
        gcm = GoogleCloudMessaging.getInstance(c);
    }

    @Override
    protected String doInBackground(String... params) {
        // An empty string marks failure for onPostExecute; it stays empty if register throws.
        String registrationId = "";
        try {
            AppLog.appendLog("get push id from google");
            // Blocking network call, which is why it runs in doInBackground.
            registrationId = gcm.register("YOUR_GCM_SENDER_ID");
        } catch (Exception e) {
            AppLog.appendLog("get push id from google err " + e.toString());
            AppLog.server(e.toString());
        }

        return registrationId;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            // Runs on the main thread; any exception here is logged instead of crashing.
            if (!s.equals("")) {
                AppLog.appendLog("push id " + s);
                Data.setPushDeviceId(s);
                if (onEndListener != null)
                    onEndListener.onEnd();
            }
        } catch (Exception e) {
            AppLog.server(e.toString());
        }
        super.onPostExecute(s);
    }


}
