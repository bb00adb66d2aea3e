/*
 * Receives Firebase Cloud Messaging messages delivered to the app and only logs them under the FCM
 * tag: the sender, any data payload and any notification body. Nothing is shown to the user or
 * stored.
 */
package com.alrilia.rajivdixitaudios;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {

        Log.d("FCM", "From: " + remoteMessage.getFrom());

        // Get data
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.getData());
        }

        // Get message
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
