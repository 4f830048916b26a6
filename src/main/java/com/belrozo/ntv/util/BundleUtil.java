/*
 * Builds Bundles from JSON text or from alternating key/value arguments, keeping ints, longs,
 * doubles and booleans typed and storing everything else as a string.
 */
package com.belrozo.ntv.util;

import android.os.Bundle;

import java.util.Map;

public class BundleUtil {
    /**
     * A Bundle of the members of a JSON object; null or empty text gives an empty Bundle.
     */
    public static Bundle fromString(String json) {
        Bundle bundle = new Bundle();
        // Parsed with JsonUtils' LONG_OR_DOUBLE Gson, so {"n": 3} gives Long 3 and {"n": 2.5}
        // gives Double 2.5; nested objects and arrays become Map or List and reach the string
        // branch.
        Map<String, Object> members = JsonUtils.toMap(json);
        if (members != null)
            for (Map.Entry<String, Object> kv : members.entrySet())
                put(bundle, kv.getKey(), kv.getValue());
        return bundle;
    }

    /**
     * A Bundle of key/value pairs, as in ("network", "ironsrc", "value", 3); null when the values
     * do not come in pairs.
     */
    public static Bundle fromObjects(Object... keyValues) {
        // An odd count such as ("a", 1, "b") gives null rather than a partial Bundle.
        if (keyValues == null || keyValues.length % 2 != 0)
            return null;
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2)
            put(bundle, String.valueOf(keyValues[i]), keyValues[i + 1]);
        return bundle;
    }

    private static void put(Bundle bundle, String key, Object value) {
        // Integer and Long are checked before Number so they keep their own type; Float, Double
        // and other Numbers become double, and anything else, null included, is stored via
        // String.valueOf, so null becomes "null".
        if (value instanceof Integer)
            bundle.putInt(key, (Integer) value);
        else if (value instanceof Long)
            bundle.putLong(key, (Long) value);
        else if (value instanceof Number)
            bundle.putDouble(key, ((Number) value).doubleValue());
        else if (value instanceof Boolean)
            bundle.putBoolean(key, (Boolean) value);
        else
            bundle.putString(key, String.valueOf(value));
    }
}
