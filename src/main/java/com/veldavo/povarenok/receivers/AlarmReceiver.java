/*
 * Opens ActivityMain with the isAlarm extra when the broadcast arrives, but only if Data still
 * reports a timer as set.
 */
package com.veldavo.povarenok.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.util.Data;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // If the timer was cleared after the alarm was scheduled, this broadcast does nothing.
        if (Data.isTimerSet(ctx)) {
            Intent mi = new Intent(ctx, ActivityMain.class);
            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11 and makes ActivityMain the root of
            // a fresh task; NEW_TASK is needed in both branches to start an activity from a
            // receiver context.
            if (Build.VERSION.SDK_INT >= 11) {
                mi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                mi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mi.putExtra("isAlarm", true);
            ctx.startActivity(mi);
        }
    }
}
