// Stand-in for Firebase Cloud Messaging's service (not served with its dependencies): a plain
// Service that receives no messages; a new token is only logged.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
        // Logs the token; the real base method does nothing.
        Log.d("FirebaseMessagingService", "onNewToken " + token);
    }
}
