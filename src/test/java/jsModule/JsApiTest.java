/*
 * Robolectric tests of the JsApi script bridge and its helpers: each test starts AppActivity
 * through Run, calls JsApi as the game script would, then checks the lines logged under a
 * library's tag, the form a local HttpServer received, or the intents the activity started.
 * Analytics checks read the last line logged under a tag, so the call under test must be the last
 * to log there. Each server binds an ephemeral loopback port and is stopped in finally, so a
 * failed assertion still frees it.
 */
package jsModule;

import static org.cocos2dx.javascript.Run.idle;
import static org.cocos2dx.javascript.Run.logs;
import static org.cocos2dx.javascript.Run.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.belrozo.ntv.ads.AdManager;
import com.belrozo.ntv.analytic.AnalyticsTracker;
import com.belrozo.ntv.analytic.DreamFirebaseMessagingService;
import com.belrozo.ntv.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    /**
     * Prefix match, because the rest of the message holds a Bundle or map whose text these checks
     * do not fix.
     */
    private static boolean sent(String tag, String prefix) {
        return logs(tag).stream().anyMatch(l -> l.startsWith(prefix));
    }

    @Test
    public void logEventReachesFacebookAndFirebaseOnceTheTrackerExists() throws Exception {
        // Clears the tracker singleton by reflection so logEvent runs as it does before
        // AppActivity starts; a tracker left in the static field by an earlier test would
        // otherwise skip the not-inited path.
        Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JsApi.logEvent("level_up", "{\"level\":2,\"mode\":\"hard\"}");
        assertTrue(logs("AnalyticsTracker").contains("logEvent fail: not inited!"));
        // Before start the event goes nowhere: nothing with this name is logged for Facebook.
        assertFalse(sent("AppEventsLogger", "logEvent level_up"));

        start();
        JsApi.logEvent("level_up", "{\"level\":2,\"mode\":\"hard\"}");
        for (String tag : new String[]{"AppEventsLogger", "FirebaseAnalytics"}) {
            // Bundle key order is not promised, so each key=value pair is checked on its own
            // instead of the whole string.
            String event = logs(tag).get(logs(tag).size() - 1);
            assertTrue(event, event.startsWith("logEvent level_up Bundle[") && event.contains("level=2") && event.contains("mode=hard"));
        }
    }

    @Test
    public void analyticEventsGoToAppsFlyerOnlyOnTheAbroadChannel() {
        AppActivity activity = start();
        // On the default channel both calls reach AppsFlyer, with the JSON turned into a map as
        // its toString prints it.
        JsApi.analyticEvent("tutorial_done", "{\"step\":3}");
        JsApi.bdEvent("bd_done", "{\"step\":4}");
        assertTrue(logs("AppsFlyerLib").contains("trackEvent tutorial_done {step=3}"));
        assertTrue(logs("AppsFlyerLib").contains("trackEvent bd_done {step=4}"));

        // Rewrites the manifest meta-data in Robolectric's package record, so useBytedance sees
        // the bytedance channel while the same activity keeps running.
        Bundle metaData = new Bundle();
        metaData.putString("app.channel", "bytedance");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertTrue(JsApi.useBytedance());
        JsApi.analyticEvent("tutorial_again", "{\"step\":5}");
        assertFalse(sent("AppsFlyerLib", "trackEvent tutorial_again"));
    }

    @Test
    public void trackEventSendsPairsOnly() {
        start();
        // trackEvent takes a name and then alternating keys and values; the second call has a key
        // without a value, and the loop below still finds ad_revenue last, so that call logged
        // nothing under either tag.
        AdManager.getInstance(null).trackEvent("ad_revenue", "network", "ironsrc", "value", 3);
        AdManager.getInstance(null).trackEvent("ad_odd", "network", "ironsrc", "value");
        for (String tag : new String[]{"AppEventsLogger", "FirebaseAnalytics"}) {
            String event = logs(tag).get(logs(tag).size() - 1);
            assertTrue(event, event.startsWith("logEvent ad_revenue Bundle[") && event.contains("network=ironsrc")
                    && event.contains("value=3"));
        }
    }

    @Test
    public void startTracksWithAppsFlyerUidAsCustomerId() {
        start();
        assertTrue(logs("AppsFlyerLib").contains("startTracking"));
        // The customer id is read back from AppsFlyerLib rather than written out, because the uid
        // it hands out is random per process.
        assertTrue(logs("AppsFlyerLib").contains("setCustomerUserId " + AppsFlyerLib.getInstance().getAppsFlyerUID(null)));
    }

    @Test
    public void newFirebaseTokenIsAppsFlyersUninstallToken() {
        // Builds and creates the messaging service without starting the app, then gives it a token
        // as the platform would.
        Robolectric.buildService(DreamFirebaseMessagingService.class).create().get().onNewToken("tok");
        assertTrue(logs("AppsFlyerLib").contains("updateServerUninstallToken tok"));
    }

    @Test
    public void billingAndSubscribeAreTrackedAndReported() throws Exception {
        // Room for two forms, one from billing and one from the subscription.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(2);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        try {
            start();
            // Points order reports at this server's port; the /order path falls under the root
            // context.
            JsApi.orderUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
            Map<String, String> params = new HashMap<>();
            params.put("uid", "u1");
            JsApi.billing("com.mfvz.gems1", "USD", 1, 0.99, "{\"orderId\":\"o1\"}", "sig", "o1", params);
            assertTrue(sent("AppsFlyerLib", "validateAndTrackInAppPurchase 0.99 USD"));
            assertTrue(logs("AppsFlyerLib").stream().anyMatch(l -> l.contains("af_price=0.99")));
            // Waits up to ten seconds for the posted form; if none comes, form is null and the
            // first contains check throws.
            String form = received.poll(10, TimeUnit.SECONDS);
            // The body is a URL-encoded form: the purchase JSON appears percent-encoded, while the
            // product id's dots stay as they are.
            for (String field : new String[]{"uid=u1", "price=0.99", "productId=com.mfvz.gems1", "currency=USD",
                    "transactionId=o1", "dataSignature=sig", "purchaseData=%7B%22orderId%22%3A%22o1%22%7D"})
                assertTrue(form, form.contains(field));

            // The subscription is logged to AppsFlyer as custom_subscribe and posts a second form
            // carrying price, product and currency.
            JsApi.eventSubscribe(3.99f, "USD", "com.mfvz.subs1", "token", new HashMap<>());
            assertTrue(sent("AppsFlyerLib", "trackEvent custom_subscribe"));
            form = received.poll(10, TimeUnit.SECONDS);
            for (String field : new String[]{"price=3.99", "productId=com.mfvz.subs1", "currency=USD"})
                assertTrue(form, form.contains(field));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpPostReturnsTheBodyOrNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echo server: the response is exactly the request body, so post's return value is the
            // encoded form it sent.
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Map<String, String> params = new HashMap<>();
        // A space and an ampersand, which form encoding turns into + and %26.
        params.put("a b", "c&d");
        try {
            assertEquals("a+b=c%26d", Utils.HttpUtil.post(url, params));
        } finally {
            server.stop(0);
        }
        // After stop nothing listens on the port; post answers the failed connection with null and
        // does not throw.
        assertNull(Utils.HttpUtil.post(url, params));
    }

    @Test
    public void deviceInfo() {
        AppActivity activity = start();
        assertEquals("1.0", JsApi.getVersion());
        assertEquals("en_US", JsApi.getLocale());

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Two signatures give a 56-character key; after the signatures change, the same key comes
        // back, so the key does not follow a later change.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2}), new Signature(new byte[]{3, 4})};
        String hashKey = JsApi.getHashKey();
        assertEquals(56, hashKey.length());
        info.signatures = new Signature[]{new Signature(new byte[]{5})};
        assertEquals(hashKey, JsApi.getHashKey());

        // With no uid set the answer is an empty string, not null; the test ends with setUid(null)
        // so u1 is not left in place.
        assertEquals("", JsApi.getUid());
        JsApi.setUid("u1");
        assertEquals("u1", JsApi.getUid());
        JsApi.setUid(null);
    }

    @Test
    public void intentsForMailUrlAndRating() {
        AppActivity activity = start();
        JsApi.sendMail("a@b.example", "Hi");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.example", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // An empty subject adds no subject extra, and a null address still opens a mailto: intent
        // with nothing after the colon.
        JsApi.sendMail("a@b.example", "");
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(Intent.EXTRA_SUBJECT));
        JsApi.sendMail(null, "Hi");
        assertEquals("mailto:", shadowOf(activity).getNextStartedActivity().getDataString());

        JsApi.navigateToURL("https://example.com/page");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/page", view.getDataString());

        JsApi.rate5Star();
        // Rating opens the store's details page for this fixed package id through the market:
        // scheme.
        assertEquals("market://details?id=com.mergeflowers.game", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
