/*
 * Turns a function name and Java arguments into one script call string and has the cocos bridge
 * evaluate it.
 */
package jsModule;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Calls a script function by name: strings go as JS string literals, other values as they print.
 */
public class Js {
    public static void call(String function, Object... args) {
        // For example, call("onBuy", true, "a\"b") builds onBuy(true, "a\"b").
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                script.append(", ");
            if (args[i] instanceof String)
                script.append('"').append(((String) args[i]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            else
                script.append(args[i]);
        }
        Cocos2dxJavascriptJavaBridge.evalString(script.append(')').toString());
    }
}
