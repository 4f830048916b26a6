/*
 * Robolectric tests of the ad path from JsApi calls to script callbacks. They use Run's start to
 * launch AppActivity, idle to run posted work and scripts to read the script calls made so far.
 * Some tests reach into AdManager and IronSourceAd directly to fire listener events or to set a
 * config by hand.
 */
package com.belrozo.ntv.ads;

import static org.cocos2dx.javascript.Run.idle;
import static org.cocos2dx.javascript.Run.scripts;
import static org.cocos2dx.javascript.Run.start;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.ironsource.c.d.b_2;
import com.ironsource.c.y;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import jsModule.JsApi;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void interstitialCallsScriptOnceItCloses() {
        start();
        // Show returns true once it is accepted; the script call appears only after idle runs the
        // posted work.
        assertTrue(JsApi.hasIad());
        assertTrue(JsApi.showIad("onIad", "unit###{\"n\":3}"));
        idle();
        // Counted rather than just found, so a duplicate call also fails the test.
        assertEquals(1, Collections.frequency(scripts(), "onIad(true)"));

        // A late second result for the same show must not call the script again.
        AdManager.getInstance(null).notifyIadResult(true);
        assertEquals(1, Collections.frequency(scripts(), "onIad(true)"));
    }

    @Test
    public void rewardedCallsScriptAfterTheReward() {
        start();
        assertTrue(JsApi.hasRad());
        assertTrue(JsApi.showRad("onRad", "unit"));
        idle();
        assertTrue(scripts().contains("onRad(true)"));
    }

    @Test
    public void showFailuresAndACloseBeforeTheRewardAnswerTheScriptWithFalse() throws Exception {
        start();
        Field ads = AdManager.class.getDeclaredField("ads");
        ads.setAccessible(true);
        // Reads the private ads list by reflection and takes its first entry as the IronSourceAd
        // built from ads_config.json.
        IronSourceAd ad = (IronSourceAd) ((List<?>) ads.get(AdManager.getInstance(null))).get(0);

        // Each event arrives after show returned true and before the posted show runs.
        assertTrue(JsApi.showIad("onIad", "unit"));
        // b_2 carries 509 and "expired" into the Iad listener's b_.
        ad.iadListener.b_(new b_2(509, "expired"));
        idle();
        assertTrue(JsApi.showRad("onRadFailed", "unit"));
        ad.radListener.a_(new b_2(509, "expired"));
        idle();
        assertTrue(JsApi.showRad("onRadClosed", "unit"));
        // Firing w_ with no reward event before it must also answer false.
        ad.radListener.w_();
        idle();
        // Each callback name must get exactly one false.
        for (String callback : new String[]{"onIad", "onRadFailed", "onRadClosed"})
            assertEquals(callback, 1, Collections.frequency(scripts(), callback + "(false)"));
        // And no callback anywhere may have received true.
        assertFalse(scripts().toString().contains("(true)"));
    }

    @Test
    public void bannerStartsHiddenAndFollowsShowBanner() {
        AppActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken as the last child added to the content view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof y);
        // INVISIBLE, not GONE, is what both startup and showBanner(false) must leave.
        assertEquals(View.INVISIBLE, banner.getVisibility());

        JsApi.showBanner(true);
        // showBanner takes effect only after the posted work runs.
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        JsApi.showBanner(false);
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void iadIdsRotateAndThePriceFollowsTheLastId() {
        // Three Iad entries with prices 1, 2 and 3, and no Rad or banner entries.
        AdConfig.getInstance().setConfig("{\"ironsrc\": {\"iads\": [{\"id\": \"A\", \"price\": 1}, {\"id\": \"B\", \"price\": 2},"
                + " {\"id\": \"C\", \"price\": 3}], \"rads\": [], \"bads\": []}}");
        IronSourceAd ad = new IronSourceAd();
        String[] expected = {"A", "B", "C", "A"};
        for (int i = 0; i < expected.length; i++) {
            // nextIadId(true) starts from the first id and false moves on and wraps: i=0 gives A,
            // 1 gives B, 2 gives C and 3 gives A again.
            assertEquals(expected[i], ad.nextIadId(i == 0));
            // The index is 1-based and the price belongs to the id just returned, so at i=3 both
            // are 3 % 3 + 1 = 1.
            assertEquals(i % 3 + 1, ad.getIadIndex());
            assertEquals(i % 3 + 1, ad.getIadPrice());
        }
        // true goes back to the first id even when the cycle has just returned A, so it gives A
        // rather than B.
        assertEquals("A", ad.nextIadId(true));
    }

    @Test
    public void parseParamsKeepsIntsAndTurnsOtherValuesToStrings() {
        // An empty config, so IronSourceAd can be built without an ironsrc block.
        AdConfig.getInstance().setConfig("{}");
        IronSourceAd ad = new IronSourceAd();
        // Text before ### is the ad unit; the JSON after it becomes extras.
        ad.parseParams("iad", "unit###{\"n\": 3, \"s\": \"x\"}");
        assertEquals("unit", ad.adUnitId);
        // The int 3 boxes to Integer here, so a Long 3 in extras would not be equal.
        assertEquals(3, ad.extras.get("n"));
        assertEquals("x", ad.extras.get("s"));
    }

    @Test
    public void configWithoutIronsrcLeavesNoNetwork() {
        AppActivity activity = start();
        // setup still returns true when there is no ironsrc block, but it adds no network, so
        // hasIad is false.
        assertTrue(AdManager.getInstance(activity).setup(activity, "{\"other\": {}}"));
        assertFalse(AdManager.getInstance(null).hasIad());
    }
}
