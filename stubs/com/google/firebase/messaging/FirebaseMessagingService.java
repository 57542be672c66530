package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's {@code FirebaseMessagingService}, the service the host hands
 * each push to (registered for {@code com.google.firebase.MESSAGING_EVENT}). No host delivers
 * pushes here: a message arrives when {@link #onMessageReceived} is called with a
 * {@link RemoteMessage}.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each message that arrives; the app's service overrides it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
