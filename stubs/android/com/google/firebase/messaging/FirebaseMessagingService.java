/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging). No push service
 * exists here: a message reaches the service when the service is started with an intent carrying
 * the message data as string extras; onMessageReceived gets it on the main thread, then the service
 * stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            onMessageReceived(new RemoteMessage(extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each message; subclasses handle it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
