package com.alrilia.rajivdixitaudios;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void a(com.google.firebase.messaging.b remoteMessage) {

        Log.d("FCM", "From: " + remoteMessage.a());

        // Get data
        if (remoteMessage.b().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.b());
        }

        // Get message
        if (remoteMessage.c() != null) {
            Log.d("FCM", "Message Notification Body: " + remoteMessage.c().a());
        }
    }
}
