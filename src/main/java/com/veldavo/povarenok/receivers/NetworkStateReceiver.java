/*
 * On each connectivity broadcast, posts a NetworkStateChanged event to the default EventBus saying
 * whether the internet is reachable now, so subscribers do not need to handle the broadcast
 * themselves.
 */
package com.veldavo.povarenok.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavo.povarenok.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Сообщает через EventBus об изменении подключения к сети.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read. The state comes from NetworkUtils.hasInternet at the moment of
        // delivery.
        EventBus.getDefault().post(new NetworkStateChanged(NetworkUtils.hasInternet()));
    }

    /**
     * Событие: есть ли сейчас интернет.
     */
    public static class NetworkStateChanged {

        private final boolean isInternetConnected;

        public NetworkStateChanged(boolean isInternetConnected) {
            this.isInternetConnected = isInternetConnected;
        }

        public boolean isInternetConnected() {
            return isInternetConnected;
        }
    }
}
