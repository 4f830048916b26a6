// Stand-in for the IronSource SDK's static API (an ad service, not served): no network and no ad
// content. Each call is logged; the ad states below drive the listeners, which run on the main
// thread.
package com.ironsource.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.c.d.b_2;
import com.ironsource.c.e.l;
import com.ironsource.c.f.k;
import com.ironsource.c.f.t;

import java.util.Arrays;

public class x {
    private static final String TAG = "x";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static k interstitialListener;
    private static t rewardedListener;
    private static boolean interstitialReady;
    private static boolean rewardedAvailable;

    /** Ad unit kinds. */
    public enum a_2 { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    /** Whether to follow the network state. */
    public static void a(Activity activity, boolean track) {
        Log.d(TAG, "track network state: " + track);
    }

    public static void a(k listener) {
        interstitialListener = listener;
    }

    public static void a(t listener) {
        rewardedListener = listener;
    }

    /** Initializes the ad units; rewarded video is available from then on. */
    public static void a(Activity activity, String appKey, a_2... units) {
        Log.d(TAG, "init " + appKey + " " + Arrays.toString(units));
        // Rewarded video is available at once and stays so after every show; the real SDK must
        // first fetch a video, and its availability callback can report false.
        if (Arrays.asList(units).contains(a_2.REWARDED_VIDEO)) {
            rewardedAvailable = true;
            main.post(() -> rewardedListener.b_(true));
        }
    }

    /** Loads an interstitial: one is ready and reported loaded. */
    public static void c() {
        Log.d(TAG, "load interstitial");
        // Every load succeeds; the real SDK loads over the network and can call the load-failure
        // callback instead.
        interstitialReady = true;
        main.post(() -> interstitialListener.a());
    }

    /** Whether an interstitial is ready. */
    public static boolean e() {
        return interstitialReady;
    }

    /** Shows the ready interstitial, which is then used up. */
    public static void d() {
        Log.d(TAG, "show interstitial, ready: " + interstitialReady);
        if (!interstitialReady) {
            main.post(() -> interstitialListener.b_(new b_2(509, "No ads to show")));
            return;
        }
        interstitialReady = false;
        main.post(() -> {
            interstitialListener.d();
            interstitialListener.c();
        });
    }

    /** Whether a rewarded video is available. */
    public static boolean b() {
        return rewardedAvailable;
    }

    /** Shows a rewarded video, which is watched to its end. */
    public static void a() {
        Log.d(TAG, "show rewarded video, available: " + rewardedAvailable);
        if (!rewardedAvailable) {
            main.post(() -> rewardedListener.a_(new b_2(509, "No ads to show")));
            return;
        }
        main.post(() -> {
            rewardedListener.v_();
            rewardedListener.a(new l("DefaultRewardedVideo"));
            rewardedListener.w_();
        });
    }

    /** Creates a banner layout of the given size. */
    public static y a(Activity activity, r size) {
        return new y(activity, size);
    }

    /** Loads a banner into the layout; it is reported loaded. */
    public static void a(y banner) {
        Log.d(TAG, "load banner");
        main.post(() -> banner.listener.a());
    }
}
