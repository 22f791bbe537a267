// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (see FirebaseOptions): a run
// calls onMessageReceived and onNewToken as the SDK would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
