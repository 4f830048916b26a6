// Stand-in for Facebook's app events (an analytics service, not served with its dependencies): it
// sends nothing and writes each event to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Logs only; the real logger uploads to Facebook.
        Log.d("AppEventsLogger", "logEvent " + eventName + " " + parameters);
    }
}
