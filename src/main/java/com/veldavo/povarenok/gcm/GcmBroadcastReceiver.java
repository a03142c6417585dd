package com.veldavo.povarenok.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Принимает push от GCM и передает его в GcmPushService, не давая устройству уснуть.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit component sends the intent only to GcmPushService in this package.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmPushService.class.getName());
        // The wake lock is held until the service finishes with the intent.
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
