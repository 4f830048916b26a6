/*
 * Runs one fixed session in script order with nothing asserted: ads, banner, an analytics event,
 * billing setup, a purchase, both purchase queries, then hiding the splash. The idle after the ad,
 * billing-setup and hide calls runs what they posted to the main looper, so their callback lines
 * print in call order.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.Run.idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jsModule.JsApi;
import jsModule.SplashScreen;

/**
 * The start command (README): starts AppActivity with the log on the console, then calls JsApi and
 * SplashScreen as the game's script would. The Cocos2dxJavascriptJavaBridge lines are the script
 * callbacks. The default test run leaves this class out; it is run by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        // Prints every log line to stdout as well as keeping it for ShadowLog queries.
        ShadowLog.stream = System.out;
        Run.start();
        JsApi.showIad("onInterstitialDone", "level_end");
        idle();
        JsApi.showRad("onRewardDone", "double_coins");
        idle();
        JsApi.showBanner(true);
        JsApi.logEvent("level_up", "{\"level\":2}");
        JsApi.initIAP("onIapReady");
        idle();
        JsApi.purchase("com.mfvz.gems1", "onPurchased");
        JsApi.queryPurchases("onOwned");
        JsApi.querySubscribed("onSubscribed");
        SplashScreen.hide();
        idle();
    }
}
