/*
 * Keeps two boolean flags in the private "check" preferences and uses them as a small launch
 * counter that decides when to show a long toast. The flags are set in a fixed order,
 * "checked_and" before "checked_ram", and nothing here ever clears them.
 */
package com.ElroLia;

import android.content.Context;
import android.widget.Toast;

import org.cocos2dx.javascript.AppActivity;

/**
 * Both flags are written with commit(), which writes synchronously, so each counted call is stored
 * before the method returns and the third call reaches the toast.
 */
public class MirrorNotice {
    // The first two calls only set flags; every later call shows the notice.
    public static void checkOnce(AppActivity activity) {
        // Every lookup names the same "check" file, so the repeated getSharedPreferences calls all
        // read and write one set of flags; false is the default on a fresh install.
        if (activity.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false)) {
            if (activity.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false)) {
                Toast.makeText(activity,"Скaчано с www.mirror-site.example.",Toast.LENGTH_LONG).show();
            } else {
                // Second call: the first flag is already set, so only the second one is stored and
                // no toast is shown yet.
                activity.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram", true).commit();
            }
        } else {
            // First call: stores the first flag and returns, so nothing is shown on the very first
            // launch.
            activity.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and", true).commit();
        }
    }
}
