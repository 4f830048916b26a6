/*
 * Small Gson helpers: null-tolerant member reads, parsing text into a map of elements or plain
 * Java values, and writing a map back to JSON.
 */
package com.belrozo.ntv.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonUtils {
    // Whole numbers come back as Long rather than Double, so 3 stays 3.
    private static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * Null when the key is absent or JSON null.
     */
    public static String getString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Only an absent or JSON-null member gives null; a number or boolean member comes back as
        // text, for example 3 gives "3".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static int getInt(JsonObject object, String key, int defaultValue) {
        JsonElement value = object.get(key);
        // Only an absent or JSON-null member falls back to defaultValue; any other value goes to
        // getAsInt.
        return value == null || value.isJsonNull() ? defaultValue : value.getAsInt();
    }

    /**
     * The members of a JSON object.
     */
    public static Map<String, JsonElement> parseJsonMap(String json) {
        // Throws for text that is not a JSON object; values stay JsonElements.
        return JsonParser.parseString(json).getAsJsonObject().asMap();
    }

    public static String toJson(Map map) {
        // The Map is raw, so its values are written by their runtime types.
        return gson.toJson(map);
    }

    /**
     * Null for null or empty text.
     */
    public static Map<String, Object> toMap(String json) {
        // Uses the LONG_OR_DOUBLE Gson above, which is why BundleUtil receives Long 3 and stores
        // it with putLong.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }
}
