/*
 * Sets up process-wide state once when the app process starts: it keeps the application context in
 * a static field for code without an Activity, initializes preferences and reads the two ids from
 * string resources. It then starts push registration when Data reports no push id, configures
 * Google Analytics, starts a new Data session and creates the DatabaseManager over a Cache. Static
 * getContext hands out the stored context, so callers must run after onCreate has begun.
 */
package com.veldavo.povarenok;

import android.content.Context;

import com.veldavo.povarenok.gcm.GcmRegistration;
import com.veldavo.povarenok.gcm.OnEndListener;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.util.Cache;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DatabaseManager;
import com.veldavo.povarenok.util.Preferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application работает один раз за сессию. Здесь необходимо инициализировать все то, что будет использовано в любой активити.
 * Т.о. удается инициализировать все нужные объекты только один раз.
 *
 */
public class Application extends android.app.Application {

    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private static Context applicationContext;
    public String APPLICATION_ID = "";
    public String CLIENT_KEY = "";

    @Override
    public void onCreate() {
        super.onCreate();


        // Stored before everything else because the push callback and the Cache built below obtain
        // the context through getContext().
        applicationContext = getApplicationContext();

        // Preferences is initialized before any of the Data calls that follow in this method.
        Preferences.init(this);
        APPLICATION_ID = getString(R.string.application_id);
        CLIENT_KEY = getString(R.string.client_key);


        // GcmRegistration is started with execute() and reports back through onEnd, so the branch
        // chosen below runs only once it ends.
        if (!Data.isPushIdSet()) {
            // GcmRegistration запишет новый id до onEnd: первый ли раз, смотрим заранее
            final boolean isFirstPushId = Data.getPushDeviceId().equals("");
            new GcmRegistration(Application.this, new OnEndListener() {

                @Override
                public void onEnd() {

                    // With no earlier id the token is passed to Api.Push.savePushToken; when an id
                    // existed before, only Api.Push.updateTime is called.
                    if (isFirstPushId) {
                        Api.Push.savePushToken(Application.getContext());
                    } else {
                        Api.Push.updateTime();
                    }

                }
            }).execute();
        }

        initGoogleAnalytics();
        Data.startNewSession();

        DatabaseManager.initializeInstance(new Cache(Application.getContext()));
    }


    private void initGoogleAnalytics() {
        // Obtain the shared Tracker instance.
        analytics = GoogleAnalytics.getInstance(this);
        // The analytics library takes this period in seconds, so stored hits are sent every 1800
        // s, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public Tracker getTracker() {
        return tracker;
    }


    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return applicationContext;
    }

    public String getVersion() {
        // Falls back to "undefined" when the package lookup throws; the error goes to AppLog.
        String version = "undefined";
        try {
            version = Application.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppLog.error(e);
        }
        return version;
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }


}
