/*
 * Sends install attribution, in-app purchase validation and custom events to the AppsFlyer SDK
 * through one lazily created instance. init must run first: it stores the application context that
 * every later SDK call passes, registers listeners that only log, starts tracking and sets the
 * customer user id. The ad and subscription helpers each build a name-to-value map and route it
 * through trackEvent. trackEvent, trackBilling and init all return at once when
 * JsApi.useBytedance() is true.
 */
package com.belrozo.ntv.analytic;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.belrozo.ntv.util.JsonUtils;
import com.belrozo.ntv.util.Logger;

import java.util.HashMap;
import java.util.Map;

import jsModule.JsApi;

public class AppsFlyerTracker {
    private static final String TAG = AppsFlyerTracker.class.getSimpleName();

    private Context appContext;

    private AppsFlyerTracker()
    {

    }


    /**
     * Creates the instance on first call only; init must still be called before any tracking call
     * has a context to pass.
     */
    public static AppsFlyerTracker getInstance()
    {
        if(instance == null)
        {
            instance = new AppsFlyerTracker();
        }
        return instance;
    }

    public void init(Application application)
    {
        // When this returns early appContext stays null, so every tracking path relies on the same
        // useBytedance check to return before it reaches the SDK.
        if(JsApi.useBytedance())
        {
            Logger.debug(TAG, "onCreate...byteDace" );
            return;
        }

        Logger.debug(TAG, "onCreate..." );
        appContext = application.getApplicationContext();


        AppsFlyerLib.getInstance().setDebugLog(true);

        AppsFlyerLib.getInstance().registerValidatorListener(appContext, new AppsFlyerInAppPurchaseValidatorListener() {
            public void onValidateInApp() {
                Logger.debug(TAG, "IAP success");
            }

            public void onValidateInAppFailure(String error) {
                Logger.debug(TAG, "IAP fail");
            }
        });

        // The conversion and attribution callbacks only log what they receive, serializing map
        // data with JsonUtils for the log line.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Logger.debug(TAG, "onInstallConversionDataLoaded:%s", JsonUtils.toJson(conversionData));
            }

            public void onInstallConversionFailure(String errorMessage) {
                Logger.debug(TAG, "onInstallConversionFailure:%s", errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                Logger.debug(TAG, "onAppOpenAttribution:%s", JsonUtils.toJson(conversionData));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.debug(TAG, "onAttributionFailure:%s", errorMessage);
            }
        }, appContext);

        AppsFlyerLib.getInstance().startTracking(application);

        // The UID is read after startTracking and reused as the customer user id, so both
        // identifiers carry the same value.
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(appContext);
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
        Logger.debug(TAG,"appsflyer uid: %s", uid );
    }

    /**
     * The price goes into the raw map as a boxed Double, e.g. trackSubscribe("x", 3.99) sends
     * custom_subscribe with productId x and price 3.99.
     */
    public void trackSubscribe(String productId, double price)
    {
        Map eventValue = new HashMap<String, Object>();
        eventValue.put("productId", productId);
        eventValue.put("price", price);

        trackEvent("custom_subscribe", eventValue);
    }

    /**
     * The JSON text is turned into a map by JsonUtils. The event name is checked for null in
     * trackEvent.
     */
    public void trackEventJson(String eventName, String json)
    {
        trackEvent(eventName, JsonUtils.toMap(json));
    }

    public void trackBilling(String sku, String currencyType, int count, double price, String returnData, String signature)
    {
        if(JsApi.useBytedance())
            return;

        HashMap<String , String> additionalParameters = new HashMap<>();
        // The price is sent in its Java string form, e.g. 3.99 becomes "3.99", and the same string
        // serves as af_price and as the validated purchase price.
        String prodPrice = ""+price;
        additionalParameters.put("af_price",prodPrice);
        additionalParameters.put("af_content_id",sku);

        // count is not passed to the SDK; it only appears in the log line below.
        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase( appContext,
                "YOUR_LICENSE_PUBLIC_KEY",
                signature,
                returnData,prodPrice,currencyType,additionalParameters);
        Logger.debug(TAG, "eventBilling: %s |%s |%s |%s |%s |%s", sku, currencyType,count,price,returnData,signature );
    }

    public void trackAdShow(String networkName, String adType, boolean isSuccess)
    {
        Map eventValue = new HashMap<String, Object>();
        eventValue.put("af_adrev_network_name", networkName);
        eventValue.put("af_adrev_ad_type", adType);
        // The flag is sent as the number 1 or 0 rather than a boolean, e.g. a failed show gives
        // is_success 0.
        eventValue.put("is_success", isSuccess ? 1 : 0);

        trackEvent("ad_show", eventValue);

    }

    public void trackEvent(String eventName, Map eventValue)
    {
        if(JsApi.useBytedance())
            return;

        // A null event name is dropped silently, with no log line.
        if(eventName == null)
            return;

        // Any exception from the SDK is caught and logged, so a tracking failure never reaches the
        // caller; the debug line below still runs afterward.
        try {
            AppsFlyerLib.getInstance().trackEvent(appContext, eventName, eventValue);
        }catch (Exception e)
        {
            Logger.error(TAG, "event error");
            e.printStackTrace();
        }
        Logger.debug(TAG, "event:%s %s", eventName, eventValue);
    }

    public void trackAdClick(String networkName, String adType)
    {
        Map eventValue = new HashMap<String, Object>();
        eventValue.put("af_adrev_network_name", networkName);
        eventValue.put("af_adrev_ad_type", adType);

        trackEvent("af_ad_click", eventValue);
    }

    public void trackAdView(String networkName, String adType, boolean isSuccess)
    {
        Map eventValue = new HashMap<String, Object>();
        eventValue.put("af_adrev_network_name", networkName);
        eventValue.put("af_adrev_ad_type", adType);
        eventValue.put("is_success", isSuccess ? 1 : 0);

        trackEvent("af_ad_view", eventValue);
    }


    private static AppsFlyerTracker instance;

}
