/*
 * The game's main activity: at creation it wires the script bridge, analytics, ads and the mirror
 * notice, then shows the splash; afterwards it forwards activity results to billing.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.ElroLia.MirrorNotice;
import com.belrozo.ntv.ads.AdManager;
import com.belrozo.ntv.analytic.AnalyticsTracker;
import com.belrozo.ntv.analytic.AppsFlyerTracker;
import com.belrozo.ntv.billing.BillingManager;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.IOException;
import java.util.Scanner;

import jsModule.JsApi;
import jsModule.SplashScreen;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // JsApi gets this activity before the ad and billing setup below begins.
        JsApi.setContext(this, this);
        AnalyticsTracker.getInstance(this);
        AppsFlyerTracker.getInstance().init(getApplication());
        // The ads config is read from the bundled asset synchronously on the main thread; a
        // missing file throws and stops startup.
        AdManager.getInstance(this).setup(this, readAsset("ads_config.json"));
        // Counts this start for the notice; onCreate also runs when the activity is re-created,
        // for example after a rotation.
        MirrorNotice.checkOnce(this);
        SplashScreen.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded here, which is how a store buy screen's answer reaches the
        // billing flow.
        BillingManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private String readAsset(String name) {
        // The \A delimiter matches only the start of input, so next() returns the whole file as
        // one token; an empty file makes next() throw NoSuchElementException.
        try (Scanner in = new Scanner(getAssets().open(name), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (IOException e) {
            // Turns the IOException into an unchecked one so onCreate need not declare it.
            throw new IllegalStateException("missing asset " + name, e);
        }
    }
}
