// Stand-in for Cocos2d-x's Java-to-script bridge: it writes the script to the log and runs no JS.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        // Logs only; Cocos2d-x evaluates the script.
        Log.d("Cocos2dxJavascriptJavaBridge", value);
    }
}
