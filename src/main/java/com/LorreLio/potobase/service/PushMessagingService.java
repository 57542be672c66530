/*
 * For each message, increments the shared PotoApplication.pendingCount and stores a copy of the
 * message data under the new value. It then posts a notification that uses the same number as its
 * id, so each message gets its own notification. On Android O and later, the "push" channel is
 * created first because notifications need a channel there.
 */
package com.LorreLio.potobase.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.ClickActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 * Receives the app's push messages. Each message's data is kept in
 * PotoApplication.pushMessages under a new pendingCount, where ClickActivity and home's jump
 * read it, and a notification is posted whose tap opens ClickActivity.
 */
public class PushMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL = "push";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PotoApplication.pendingCount++;
        // The key is the count after the increment, and the same key is used as the notification
        // id below.
        PotoApplication.pushMessages.put(PotoApplication.pendingCount, new HashMap<>(message.getData()));

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent. The Intent has no extras, so the message itself is only reachable through
        // pushMessages.
        PendingIntent tap = PendingIntent.getActivity(this, 0,
                new Intent(this, ClickActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        nm.notify(PotoApplication.pendingCount, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }
}
