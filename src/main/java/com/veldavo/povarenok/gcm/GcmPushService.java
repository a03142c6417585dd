/*
 * Handles incoming cloud-messaging intents on a worker thread. Send errors are logged to the
 * server, while data messages wait about 25 seconds and then become one notification that opens
 * NewsActivity. The notification is posted only for a logged-in user and only for a url not yet
 * recorded in PushCash; the url is recorded afterwards so repeats are dropped. Normal handling
 * ends by completing the wakeful intent.
 */
package com.veldavo.povarenok.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.PushMessage;
import com.veldavo.povarenok.screens.NewsActivity;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.PushCash;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

public class GcmPushService extends IntentService {
    public GcmPushService() {
        super("GcmPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Empty extras carry nothing to show, so the intent goes straight to completion; message
        // types other than send error and message are skipped the same way.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                AppLog.server(extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // delay the notification by five 5-second pauses
                for (int i = 0; i < 5; i++) {
                    // An interrupt is logged and the loop moves to the next pause, so an interrupt
                    // cuts short only the current pause, not the whole 25-second wait.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        AppLog.server(e.toString());
                    }
                }
                sendNotification(extras);
            }
        }
        // Reached after both branches and after empty extras, so the wakeful hold on the intent is
        // released whether or not anything is shown.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extras) {
        // A logged-out user gets nothing, and the url is not cached, so the same push arriving
        // again after login would still show.
        if (Data.isLogin(getApplicationContext())) {
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            PushMessage msg = new PushMessage(CommonUtils.getData(extras));
            // skip pushes whose url was already shown
            if (!PushCash.isSaved(getApplicationContext(), msg.getUrl())) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_push)
                                .setContentTitle(msg.getTitle())
                                .setContentText(msg.getMessage())
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg.getMessage()));

                Intent i = new Intent(this, NewsActivity.class);
                i.putExtra("type", msg.getType());
                i.putExtra("url", msg.getUrl());
                i.putExtra("isFromPush", true);


                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so a tap opens the newest type and url.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                        i, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
                // Clearing all of this app's notifications first keeps only the newest push on
                // screen, so it does not matter that nextInt(2) gives only id 0 or 1.
                mNotificationManager.cancelAll();
                mNotificationManager.notify(new Random().nextInt(2), mBuilder.build());
                Data.setLastNotificationTime(getApplicationContext(), System.currentTimeMillis());
                // Recording the url after posting makes the isSaved check above drop any later
                // push with the same url.
                PushCash.save(getApplicationContext(), msg.getUrl());
            }
        }
    }
}
