/*
 * Checks what start leaves on screen and in the channel setting, dismissal of the splash dialog by
 * SplashScreen.hide, the script callback that SplashScreen.Test emits, and a toast that depends on
 * how many times the activity was started within one test.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.Run.idle;
import static org.cocos2dx.javascript.Run.scripts;
import static org.cocos2dx.javascript.Run.start;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jsModule.JsApi;
import jsModule.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsSplashOnAbroadChannel() {
        start();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(0xFF2E7D32, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertEquals("abroad", JsApi.getChannel());
        assertFalse(JsApi.useBytedance());
    }

    @Test
    public void hideDismissesSplashOnceAndTestCallsScript() {
        start();
        Dialog splash = ShadowDialog.getLatestDialog();
        SplashScreen.hide();
        idle();
        assertFalse(splash.isShowing());
        // A second hide on the dismissed splash must neither throw nor show it again.
        SplashScreen.hide();
        idle();
        assertFalse(splash.isShowing());

        SplashScreen.Test("7");
        // The argument goes into the callback unquoted, and the script reaches the test through
        // the bridge's log.
        assertEquals("js_native_cb(7, 'Java called')", scripts().get(scripts().size() - 1));
    }

    @Test
    public void mirrorNoticeShowsFromTheThirdStart() {
        start();
        start();
        // The count of starts carries over between activities built in the same test.
        assertNull(ShadowToast.getLatestToast());
        start();
        assertNotNull(ShadowToast.getLatestToast());
    }
}
