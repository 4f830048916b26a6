// Stand-in for AppsFlyer's SDK (an analytics service, not served as asked): the purchase
// validation listener.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
