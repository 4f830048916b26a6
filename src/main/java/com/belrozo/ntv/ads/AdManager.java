/*
 * Keeps one shared manager that builds the ad network list from a config string, picks which
 * network shows an iad or rad, and owns the single banner view added to the activity. getInstance
 * has to be called once with a non-null activity before anything else, because later calls,
 * including those from BaseAd, pass null and only read the existing instance. The network list
 * stays empty until setup or resetAds fills it. A successful show stores a callback that the
 * network later fires through notifyIadResult or notifyRadResult, which passes the outcome to the
 * named JS function. Banner state is static, as are addBanner and hasBanner, which read the
 * instance only for its activity.
 */
package com.belrozo.ntv.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.belrozo.ntv.analytic.AnalyticsTracker;
import com.belrozo.ntv.common.AdCallback;
import com.belrozo.ntv.common.UiHandler;
import com.belrozo.ntv.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jsModule.Js;
import jsModule.JsApi;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    private static AdManager instance;
    /**
     * Non-null once a banner has been accepted; hasBanner reads only this, and setup clears it so
     * the next addBanner is accepted again.
     */
    private static AtomicReference<String> bannerId = new AtomicReference<>();
    private static AtomicReference<View> bannerView = new AtomicReference<>();
    /**
     * Last value passed to showBanner, kept even while no banner exists so that addBanner starts a
     * later banner invisible when it is false.
     */
    private static boolean bannerVisible = false;

    /**
     * Networks in creation order, rebuilt by resetAds; after setup it holds only those whose
     * platform survived initialization.
     */
    private List<BaseAd> ads = new ArrayList<>();

    // Higher price first; on equal price the lower order value comes first.
    private Comparator<BaseAd> iadComparator = new Comparator<BaseAd>() {
        @Override
        public int compare(BaseAd o1, BaseAd o2) {
            return o2.getIadPrice() - o1.getIadPrice() == 0 ? o1.order - o2.order : o2.getIadPrice() - o1.getIadPrice();
        }
    };

    /**
     * Same ordering as the iad comparator but on rad prices: prices 5 and 8 put the 8 first, and
     * two prices of 5 put order 1 before order 10.
     */
    private Comparator<BaseAd> radComparator = new Comparator<BaseAd>() {
        @Override
        public int compare(BaseAd o1, BaseAd o2) {
            return o2.getRadPrice() - o1.getRadPrice() == 0 ? o1.order - o2.order : o2.getRadPrice() - o1.getRadPrice();
        }
    };

    /**
     * Set only by setup and null before it; addBanner reaches it through getActivity.
     */
    private Activity activity;
    /**
     * Each callback is set when a show succeeds and cleared by the first notify call, so it fires
     * at most once per show.
     */
    private AdCallback iadCallback;
    private AdCallback radCallback;

    // The activity is supplied later through setup().
    private AdManager(Activity activity) {
    }

    /**
     * Creates the instance only on the first call with a non-null activity; later arguments are
     * ignored, and getInstance(null) returns the existing instance, or null if none was created.
     */
    public static AdManager getInstance(Activity activity) {
        if (instance == null && activity != null)
            instance = new AdManager(activity);
        return instance;
    }

    /**
     * Returns false when there is no instance or a banner already exists, logging both ids. A null
     * layoutParams becomes full width, content height, bottom centered.
     */
    public static boolean addBanner(View view, FrameLayout.LayoutParams layoutParams, String id) {
        if (instance == null) {
            return false;
        }

        if (!hasBanner()) {
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            instance.getActivity().addContentView(view, layoutParams);

            bannerId.set(id);
            bannerView.set(view);
            // When the last showBanner request was false, the banner stays invisible until
            // showBanner(true); otherwise it keeps the visibility it was added with.
            if (!bannerVisible) {
                view.setVisibility(View.INVISIBLE);
                view.bringToFront();
            }
            return true;
        } else {
            Logger.debug(TAG, "onBannerLoaded: exists->%s, new:%s", bannerId.get(), id);
            return false;
        }
    }

    public static boolean hasBanner() {
        return bannerId.get() != null;
    }

    /**
     * Fades from alpha 0 to 1 over 600 ms to show, or from 1 to 0 over 1000 ms to hide; visibility
     * is set right after the animation starts. bannerView must be set, which showBanner checks
     * before posting.
     */
    private static void animateBanner(boolean show) {
        View view = bannerView.get();
        float initAlpha = show ? 0 : 1.0f;
        AlphaAnimation anim = new AlphaAnimation(initAlpha, 1 - initAlpha);
        anim.setDuration(show ? 600 : 1000);
        view.startAnimation(anim);
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show)
            view.bringToFront();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The config must be stored before the networks are constructed, because the BaseAd
     * constructor reads AdConfig through initConfig. When JsApi.useBytedance() is true the list
     * stays empty, so every has and show call returns false.
     */
    public void resetAds(String config) {
        AdConfig.getInstance().setConfig(config);
        ads.clear();
        if (!JsApi.useBytedance()) {
            ads.add(new IronSourceAd());
        }
    }

    public void trackEvent(String evtName, Object... evtValue) {
        AnalyticsTracker.getInstance(getActivity()).logEvent(evtName, evtValue);
    }

    /**
     * Clears bannerId, hands the new activity to each previous network before dropping it,
     * rebuilds the list, initializes each network and removes those whose platform is null because
     * their config section is missing. Any exception returns false.
     */
    public boolean setup(Activity activity, String config) {
        this.activity = activity;
        Logger.debug(TAG, "setup adsConfig:%s", config);

        bannerId.set(null);
        try {
            if (ads.size() > 0) {
                for (BaseAd ad : ads)
                    ad.attachContext(this.activity);
                ads.clear();
            }

            resetAds(config);
            Iterator<BaseAd> iterator = ads.iterator();
            while (iterator.hasNext()) {
                BaseAd ad = iterator.next();
                ad.initialize(activity);
                if (ad.platform == null)
                    iterator.remove();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sorts the networks reporting hasIad with iadComparator and tries them in turn, asking hasIad
     * again before each try. The callback is stored only after a network's showIad returns true,
     * so a result reported before that assignment finds no callback.
     */
    public boolean showIad(final String callback, String scene) {
        Logger.info(TAG, "iad will show");

        boolean success = false;
        List<BaseAd> _ads = new ArrayList<>();
        for (BaseAd network : this.ads) {
            if (network.hasIad())
                _ads.add(network);
        }
        Collections.sort(_ads, iadComparator);

        for (BaseAd ad : _ads) {
            if (ad.hasIad() && ad.showIad(scene)) {
                success = true;
                Logger.debug(TAG, ".........................Iad detail:%s/%s", ad.platform, ad.getIadPrice());

                iadCallback = new AdCallback() {
                    @Override
                    public void onResult(boolean success) {
                        Js.call(callback, success);
                    }
                };
                break;
            }
        }
        return success;
    }

    /**
     * Records the requested visibility before checking the view, so a banner added later follows
     * it; otherwise posts the fade to the UI handler.
     */
    public boolean showBanner(boolean visible) {
        Logger.debug(TAG, "showBanner: " + visible);
        bannerVisible = visible;
        if (bannerView.get() == null)
            return false;

        UiHandler.getHandler().post(() -> animateBanner(visible));
        return true;
    }

    /**
     * Results that arrive when no callback is stored are dropped.
     */
    public void notifyIadResult(boolean success) {
        if (iadCallback != null) {
            iadCallback.onResult(success);
            iadCallback = null;
        }
    }

    /**
     * Same selection as showIad over networks reporting hasRad, without the second check,
     * returning true as soon as one network accepts.
     */
    public boolean showRad(final String callback, final String scene) {
        List<BaseAd> _ads = new ArrayList<>();
        for (BaseAd network : this.ads)
            if (network.hasRad())
                _ads.add(network);
        Collections.sort(_ads, radComparator);

        for (BaseAd ad : _ads) {
            if (ad.showRad(scene)) {
                Logger.debug(TAG, ".........................Rad detail:%s/%s", ad.platform, ad.getRadPrice());
                radCallback = new AdCallback() {
                    @Override
                    public void onResult(boolean success) {
                        Js.call(callback, success);
                    }
                };
                return true;
            }
        }
        return false;
    }

    public void notifyRadResult(boolean success) {
        if (radCallback != null) {
            radCallback.onResult(success);
            radCallback = null;
        }
    }

    /**
     * True when any network reports one; an empty list gives false here and in hasRad.
     */
    public boolean hasIad() {
        for (AdNetwork network : ads)
            if (network.hasIad())
                return true;
        return false;
    }

    public boolean hasRad() {
        for (AdNetwork network : ads)
            if (network.hasRad())
                return true;
        return false;
    }

}
