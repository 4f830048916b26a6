/*
 * Holds one process-wide parsed ads config that ad networks query by platform key; it stays empty
 * until setConfig is called.
 */
package com.belrozo.ntv.ads;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * App-wide ads config: one JSON object with a block per platform key, such as "ironsrc".
 */
public class AdConfig {
    private static AdConfig instance;
    /**
     * Starts as an empty object, so getPlatformConfig returns null for every key until setConfig
     * runs.
     */
    private JsonObject config = new JsonObject();

    public static synchronized AdConfig getInstance() {
        if (instance == null)
            instance = new AdConfig();
        return instance;
    }

    public void setConfig(String json) {
        // Replaces the whole config; text that is not a JSON object makes Gson throw and leaves
        // the old config in place.
        config = JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * The platform's block, or null when the config has none.
     */
    public JsonObject getPlatformConfig(String platform) {
        // A member that exists but is not an object makes getAsJsonObject throw instead of
        // returning null.
        return config.has(platform) ? config.getAsJsonObject(platform) : null;
    }
}
