/*
 * Helpers shared by the tests: start and idle drive the app on Robolectric's main looper, and logs
 * and scripts read back ShadowLog messages per tag, oldest first.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the app as the launcher does and reads what the log received.
 */
public class Run {
    public static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs what setup posted to the main looper, so its log lines exist before the caller
        // reads them.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> logs(String tag) {
        // Messages only, dropping level, tag and throwable.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * The scripts handed to the engine, callbacks included.
     */
    public static List<String> scripts() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }
}
