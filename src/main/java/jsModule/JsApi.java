/*
 * Static bridge that the game's script layer calls for billing, ads, analytics, mail, links and
 * device details. Every member is static and shares one Activity and one Context. setContext must
 * run before any method that touches activity or context, or those calls throw a
 * NullPointerException. Billing and subscription reports go two ways: to the tracker singletons,
 * and as a form post to orderUrl on a fresh background thread. getUid, getChannel and getHashKey
 * fall back to a default instead of returning null.
 */
package jsModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import com.belrozo.ntv.ads.AdManager;
import com.belrozo.ntv.analytic.AnalyticsTracker;
import com.belrozo.ntv.analytic.AppsFlyerTracker;
import com.belrozo.ntv.billing.BillingManager;
import com.belrozo.ntv.util.Logger;
import com.belrozo.ntv.util.Utils;

import java.security.MessageDigest;
import java.util.Map;

public class JsApi {
    private static final String TAG = JsApi.class.getSimpleName();
    /**
     * Appended to orderUrl, so changing it changes the report endpoint.
     */
    public static final String GAME_ID = "1001";
    /**
     * Where billing and eventSubscribe post their order reports.
     */
    public static String orderUrl = "https://fb-api.studio.example/gameApp/orderDetail_" + GAME_ID;

    /**
     * Set only by setContext; the billing calls that must run on the UI thread post there through
     * this activity.
     */
    private static Activity activity;
    private static Context context;

    /**
     * Null until setUid runs; getUid maps null to an empty string.
     */
    private static String uid;
    /**
     * Cache for getHashKey; once set, even to a partial result after a failed lookup, it is never
     * recomputed.
     */
    private static String hashKey;

    public static void initIAP(String callback) {
        BillingManager.getInstance().init(callback, activity);
    }

    public static void analyticEvent(String eventName, String eventJson) {
        AppsFlyerTracker.getInstance().trackEventJson(eventName, eventJson);
    }

    /**
     * Forwards exactly as analyticEvent does, to the same tracker call.
     */
    public static void bdEvent(String eventName, String eventJson) {
        AppsFlyerTracker.getInstance().trackEventJson(eventName, eventJson);
    }

    public static void logEvent(String eventName, String args) {
        Logger.debug(TAG, "logEvent:%s:%s", eventName, args);
        AnalyticsTracker.logEvent(eventName, args);
    }

    /**
     * An empty or null mailTo leaves a bare "mailto:", which mail apps still answer; an empty or
     * null subject is left off the intent. context must be an Activity, because no new-task flag
     * is added before startActivity.
     */
    public static void sendMail(String mailTo, String subject) {
        Logger.debug(TAG, "sendMailTo:%s", mailTo);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + (mailTo != null ? mailTo : "")));
        if (subject != null && subject.length() > 0)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    public static void navigateToURL(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void setContext(Activity activity, Context context) {
        JsApi.activity = activity;
        JsApi.context = context;
    }

    public static boolean hasIad() {
        return AdManager.getInstance(null).hasIad();
    }

    public static boolean hasRad() {
        return AdManager.getInstance(null).hasRad();
    }

    public static void showBanner(boolean show) {
        AdManager.getInstance(null).showBanner(show);
    }

    public static boolean showIad(String callback, String scene) {
        return AdManager.getInstance(null).showIad(callback, scene);
    }

    public static boolean showRad(String callback, String scene) {
        return AdManager.getInstance(null).showRad(callback, scene);
    }

    public static void setUid(String uuid) {
        uid = uuid;
        Logger.debug(TAG, "setUid:%s", uid);
    }

    public static boolean useBytedance() {
        // True for any channel but "abroad"; since getChannel falls back to "abroad", an app
        // without the meta-data key returns false.
        return !"abroad".equals(getChannel());
    }

    public static String getUid() {
        return uid == null ? "" : uid;
    }

    public static String getVersion() {
        String res = "";
        try {
            // Any lookup failure is swallowed and leaves the empty default in res.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = pi.versionName;
        }  catch (Exception e) { }
        return res;
    }

    public static void queryPurchases(String callback) {
        // Posted to the activity's UI thread, unlike querySubscribed, which runs on the caller's
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                BillingManager.getInstance().queryInventory(callback);
            }
        });
    }

    public static void querySubscribed(String callback) {
        BillingManager.getInstance().checkSubscribed(callback);
    }

    public static void purchase(String sku, String callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                BillingManager.getInstance().purchase(sku, callback);
            }
        });
    }

    /**
     * revenue goes only to the tracker; the posted form carries price as text, so 0.99 is sent as
     * "0.99". params is the caller's map and is changed in place, so it must be non-null and
     * writable, and these six keys overwrite any entries with the same names.
     */
    public static void billing(String productId, String currency, int revenue, double price,
                               String purchaseData, String dataSignature, String transactionId, final Map<String, String> params) {
        AppsFlyerTracker.getInstance().trackBilling(productId, currency, revenue, price, purchaseData, dataSignature);

        params.put("price", "" + price);
        params.put("productId", productId);
        params.put("currency", currency);
        params.put("transactionId", transactionId);
        params.put("purchaseData", purchaseData);
        params.put("dataSignature", dataSignature);

        // The post runs on its own thread and the method returns at once; the response is only
        // logged, with no retry.
        new Thread(new Runnable() {
            public void run() {
                String ret = Utils.HttpUtil.post(orderUrl, params);
                Logger.debug(TAG, "billing report res:%s", ret);
            }
        }).start();
    }

    /**
     * Fills only price, productId and currency, and token is not used; a float price such as 4.99f
     * is posted as "4.99".
     */
    public static void eventSubscribe(float price, String currency, String productId, String token, final Map<String, String> params) {
        AppsFlyerTracker.getInstance().trackSubscribe(productId, price);

        params.put("price", "" + price);
        params.put("productId", productId);
        params.put("currency", currency);

        new Thread(new Runnable() {
            public void run() {
                String ret = Utils.HttpUtil.post(orderUrl, params);
                Logger.debug(TAG, "eventSubscribe report res:%s", ret);
            }
        }).start();
    }

    public static String getHashKey() {
        // Each signature is hashed with SHA-1 ("SHA") into 20 bytes, which Base64 without wrapping
        // turns into 28 characters; two signatures give a 56-character key, joined with no
        // separator.
        if (hashKey == null) {
            StringBuilder sb = new StringBuilder();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    sb.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
                }
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
            }
            hashKey = sb.toString();
        }
        return hashKey;
    }

    public static void rate5Star() {
        Utils.RateUtil.rateApp(context);
    }

    public static String getLocale() {
        // Joins language and country with an underscore, so en and US give "en_US", and a locale
        // with no country gives "en_".
        String locale = context.getResources().getConfiguration().locale.getLanguage() + "_" + context.getResources().getConfiguration().locale.getCountry();
        Logger.debug(TAG, "locale:" + locale);
        return locale;
    }

    public static String getChannel() {
        String channel = "abroad";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws here and the catch keeps "abroad"; an empty value
            // is replaced by the check below.
            channel = appInfo.metaData.getString("app.channel", "abroad");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(null == channel || channel.length() == 0){
            channel = "abroad";
        }

        return channel;
    }
}
