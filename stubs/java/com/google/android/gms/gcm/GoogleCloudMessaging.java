/*
 * Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), which no
 * registry serves here. Not Google's code: only the members the app calls. Google's push service
 * is not rebuilt: register() hands out a device id of its own making, and a message is any
 * broadcast of com.google.android.c2dm.intent.RECEIVE that reaches GcmBroadcastReceiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Выдаёт новый идентификатор устройства (заглушка сервиса Google). */
    public String register(String... senderIds) {
        return "stand-in-" + UUID.randomUUID();
    }

    /** Тип сообщения: extra "message_type", по умолчанию обычное сообщение. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
