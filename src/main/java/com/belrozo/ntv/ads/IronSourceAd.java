/*
 * Connects the BaseAd configuration to the IronSource SDK. initialize checks the platform and the
 * activity, then sets up iad, rad and banner in that order; each setup is skipped when its id list
 * is empty and otherwise registers a listener and issues a first request. Listener methods turn
 * SDK events into BaseAd report calls, and those that log a load failure schedule a retry after
 * getReloadInterval(). The banner listener hands the SDK view to AdManager.addBanner. showIad and
 * showRad post the SDK call to the UI handler and return true at once, so the outcome arrives
 * later through the listeners.
 */
package com.belrozo.ntv.ads;

import android.app.Activity;
import android.content.Context;

import com.belrozo.ntv.common.UiHandler;
import com.belrozo.ntv.util.Logger;
import com.ironsource.c.d.b_2;
import com.ironsource.c.e.l;
import com.ironsource.c.f.k;
import com.ironsource.c.f.t;
import com.ironsource.c.r;
import com.ironsource.c.x;
import com.ironsource.c.y;

public class IronSourceAd extends BaseAd {
    private static final String TAG = IronSourceAd.class.getSimpleName();

    private y bannerView;
    t radListener;
    k iadListener;

    Activity activity;

    /**
     * Uses ironsrc as the config key; without that section initConfig nulls platform and
     * initialize does nothing.
     */
    public IronSourceAd() {
        super("ironsrc");
    }

    /**
     * Stores the activity before the setup methods, which pass it to the SDK; an early return
     * leaves no listener registered.
     */
    @Override
    public void initialize(Activity activity) {
        if (platform == null) {
            Logger.debug(TAG, "plat empty..........................");
            return;
        }
        if (activity == null) {
            Logger.debug(TAG, "activity null..........................");
            return;
        }
        this.activity = activity;
        com.ironsource.c.x.a(activity, true);
        com.ironsource.c.c.a_2.a(activity);
        setupIad();
        setupRad();
        setupBanner();
    }

    /**
     * Does nothing here; AdManager.setup calls it on each old network before discarding the list.
     */
    @Override
    public void attachContext(Context context) {
    }

    /**
     * nextIadId(true) here only checks that ids exist, and the loadIad(true) at the end resets the
     * rotation again, so the first request still logs the first id.
     */
    private void setupIad() {
        String adsId = nextIadId(true);
        if (adsId == null) {
            Logger.debug(TAG, "iad empty.....");
            return;
        }
        Logger.info(TAG, "setup iad: %s", formatIdPrice(adsId));
        iadListener = new k() {
            @Override
            public void a() {
                Logger.debug(TAG, "iad loaded!");
            }

            // Retries through loadIad(false), which advances the rotation: with ids [A, B] the
            // first request logs A and a retry logs B.
            @Override
            public void a(b_2 ironSourceError) {
                Logger.debug(TAG, "iad load failed:%s %s", ironSourceError.a(), ironSourceError.b());
                UiHandler.getHandler().postDelayed(() -> {
                    reloadIad();
                }, getReloadInterval());
            }

            @Override
            public void b_(b_2 ironSourceError) {
                Logger.debug(TAG, "iad show failed:%s %s", ironSourceError.a(), ironSourceError.b());
                // A show failure records the start event and resolves the pending JS callback.
                reportShowStart(false);
                reportIadResult(false);
            }

            // Reports success, resolving the pending callback, then restarts the rotation at the
            // first id and requests again.
            @Override
            public void c() {
                reportIadResult(true);
                loadIad(true);
            }

            // Records a successful start; the result itself comes from c() or b_.
            @Override
            public void d() {
                reportShowStart(true);
            }

            // Tracks a click with the platform and the scene set by showIad.
            @Override
            public void e() {
                reportClick();
            }

            @Override
            public void b() {
            }

            private void reloadIad() {
                loadIad(false);
            }

        };

        com.ironsource.c.x.a(iadListener);
        com.ironsource.c.x.a(activity, appId, com.ironsource.c.x.a_2.INTERSTITIAL);
        loadIad(true);
    }

    /**
     * The chosen id is only logged and read back by getIadPrice, since requestIad takes no id;
     * with no ids nothing is posted.
     */
    private void loadIad(boolean reset) {
        String id = nextIadId(reset);
        if (id != null) {
            Logger.info(TAG, "loadIad:%s", formatIdPrice(id));
            UiHandler.getHandler().post(() -> requestIad());
        } else {
            Logger.debug(TAG, "iad empty...........................");
        }
    }

    /**
     * As in setupIad, nextRadId(true) only checks that ids exist; loadRad(true) at the end
     * restarts the rotation.
     */
    private void setupRad() {
        String adsId = nextRadId(true);
        if (adsId == null) {
            Logger.debug(TAG, "rad empty.....");
            return;
        }

        Logger.info(TAG, "setup rad: %s", formatIdPrice(adsId));
        radListener = new t() {
            // Records a successful start; the result comes later from a(l), a_ or w_.
            @Override
            public void v_() {
                reportShowStart(true);


            }

            @Override
            public void w_() {
                Logger.info(TAG, "onRewardedVideoAdClosed");
                // Closing without a reward resolves the pending JS callback with false. It is posted
                // so that a reward reported right after the close still wins.
                UiHandler.getHandler().post(() -> AdManager.getInstance(null).notifyRadResult(false));
            }

            // reportRadResult clears the pending callback, so the false that w_ posts finds
            // nothing left to resolve.
            @Override
            public void a(l placement) {
                Logger.debug(TAG, "onRewardedVideoAdRewarded: %s", placement.a());
                reportRadResult(true);
            }

            // Records a failed start and resolves the pending callback with false.
            @Override
            public void a_(b_2 error) {
                Logger.debug(TAG, "rad show fail:%s:%s", error.a(), error.b());
                reportShowStart(false);
                reportRadResult(false);
            }

            @Override
            public void y_() {
                Logger.info(TAG, "onRewardedVideoAdEnded");
            }

            @Override
            public void x_() {

            }

            @Override
            public void b_(boolean b) {
                if (b)
                    Logger.debug(TAG, "rad loaded");
                else
                    Logger.info(TAG, "rad load fail");
            }

            @Override
            public void b(l placement) {
                reportClick();
            }
        };
        com.ironsource.c.x.a(radListener);
        com.ironsource.c.x.a(activity, appId, com.ironsource.c.x.a_2.REWARDED_VIDEO);

        loadRad(true);
    }

    /**
     * Advances the rad rotation and logs the chosen id with its price; with no ids it only logs.
     */
    private void loadRad(boolean reset) {
        String id = nextRadId(reset);
        if (id != null) {
            Logger.info(TAG, "loadRad:%s", formatIdPrice(id));
            UiHandler.getHandler().post(() -> doNothing());
        } else
            Logger.debug(TAG, "rad empty...........................");
    }

    /**
     * The bad ids only decide whether a banner is set up and what is logged. The view comes from
     * the SDK, and AdManager places it when the listener's a() runs, with platform as the banner
     * id and the default bottom layout; it is refused if a banner already exists.
     */
    private void setupBanner() {
        String adsId = nextBadId(true);
        if (adsId == null) {
            Logger.debug(TAG, "bad empty...........................");
            return;
        }
        Logger.info(TAG, "setup BAD: %s", formatIdPrice(adsId));
        com.ironsource.c.x.a(activity, appId, com.ironsource.c.x.a_2.BANNER);
        bannerView = com.ironsource.c.x.a(activity, r.d);
        if (bannerView != null) {
            bannerView.setBannerListener(new com.ironsource.c.f.a_2() {
                @Override
                public void a() {
                    Logger.debug(TAG, "bad loaded!");
                    AdManager.addBanner(bannerView, null, platform);
                }

                // After getReloadInterval() ms, calls the SDK again with the same view, as the
                // first request below does; no id rotation happens here.
                @Override
                public void a(b_2 ironSourceError) {
                    Logger.debug(TAG, "bad load fail:%s %s", ironSourceError.a(), ironSourceError.b());
                    UiHandler.getHandler().postDelayed(() -> reloadBanner(), getReloadInterval());
                }

                @Override
                public void b() {
                }

                private void reloadBanner() {
                    com.ironsource.c.x.a(bannerView);
                }

                @Override
                public void c() {
                }

                @Override
                public void d() {
                }

                @Override
                public void e() {
                }
            });
            com.ironsource.c.x.a(bannerView);
        } else
            Logger.debug(TAG, "banner view create fail");
    }

    private static void doNothing() {
    }

    /**
     * Catches any SDK exception and only logs it, so nothing escapes the posted runnable.
     */
    private static void requestIad() {
        try {
            com.ironsource.c.x.c();
        } catch (Exception ex) {
            Logger.debug(TAG, "loadIad Exception.............");
            ex.printStackTrace();

        }
    }

    /**
     * parseParams receives iad as the scene and the argument as its unit###json params, so
     * tracking reports the scene iad. Exceptions from the posted SDK call are only logged; results
     * arrive through iadListener.
     */
    @Override
    public boolean showIad(String scene) {
        Logger.info(TAG, "showIAD position:%s", scene);
        parseParams("iad", scene);
        UiHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    com.ironsource.c.x.d();
                } catch (Exception ex) {
                    Logger.debug(TAG, "showIAD catched Exception: %s", ex);
                }
            }
        });

        return true;
    }

    /**
     * Works like showIad with the scene rad; because it always returns true, AdManager.showRad
     * stops at this network.
     */
    @Override
    public boolean showRad(String scene) {
        Logger.debug(TAG, "showRad position:%s", scene);
        parseParams("rad", scene);

        UiHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    com.ironsource.c.x.a();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.debug(TAG, "showRad catched Exception:%s", ex);
                }
            }
        });
        return true;
    }


    /**
     * Queries the SDK on every call; AdManager.showIad calls it twice per network, once to filter
     * and once before trying it.
     */
    @Override
    public boolean hasIad() {
        boolean v = com.ironsource.c.x.e();
        Logger.info(TAG, "hasIad:%s", v);
        return v;
    }

    @Override
    public boolean hasRad() {
        boolean v = com.ironsource.c.x.b();
        Logger.info(TAG, "hasRad:" + v);
        return v;
    }
}
