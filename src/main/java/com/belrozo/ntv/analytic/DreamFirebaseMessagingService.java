/*
 * Receives each new Firebase Cloud Messaging registration token, logs it and hands it to AppsFlyer
 * as the uninstall-tracking token before passing it on to the base service.
 */
package com.belrozo.ntv.analytic;

import com.appsflyer.AppsFlyerLib;
import com.belrozo.ntv.util.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * A service that receives Firebase messages.
 */
public class DreamFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        Logger.debug("DreamFirebaseMessagingService", "onNewToken:%s", s);
        /* Report token to AppsFlyer */
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);

        super.onNewToken(s);
    }

}
