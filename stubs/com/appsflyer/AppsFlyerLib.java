// Stand-in for AppsFlyer's SDK (an analytics service, not served as asked): it sends nothing and
// writes each call it receives to the log. Its uid is a random id made once per process.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final String uid = UUID.randomUUID().toString();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "setDebugLog " + debug);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        Log.d(TAG, "registerValidatorListener");
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init " + devKey);
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking");
    }

    public String getAppsFlyerUID(Context context) {
        // A new random id each process; AppsFlyer keeps its id across launches.
        return uid;
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters) {
        // Only logs: nothing is validated and the validator listener is never called, where
        // AppsFlyer validates and reports to it.
        Log.d(TAG, "validateAndTrackInAppPurchase " + price + " " + currency + " " + additionalParameters + " " + purchaseData);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d(TAG, "updateServerUninstallToken " + token);
    }
}
