/*
 * Base for each ad network: the constructor loads that platform's section of AdConfig into id
 * lists for iad, rad and bad units, a price per id, a reload interval and a sort order. Subclasses
 * rotate through the ids with nextIadId, nextRadId and nextBadId, and AdManager ranks networks by
 * the price of the id last handed out. The report methods pass show results first to AdManager,
 * which resolves the pending JS callback, and then to AppsFlyerTracker along with the platform and
 * the scene that parseParams set.
 */
package com.belrozo.ntv.ads;

import com.belrozo.ntv.analytic.AppsFlyerTracker;
import com.belrozo.ntv.util.JsonUtils;
import com.belrozo.ntv.util.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class BaseAd implements AdNetwork {
    protected String tag = getClass().getSimpleName();
    protected String appId = "";
    /**
     * Milliseconds, default 5000, replaced by reload_interval from the config.
     */
    protected int reloadInterval = 1000 * 5;
    /**
     * Tie-breaker in AdManager's comparators; the lower value wins.
     */
    protected int order = 10;

    /**
     * Number of ids handed out since the last reset; the list position used is this count modulo
     * the list size.
     */
    protected int iadIndex = 0;
    protected int radIndex = 0;
    protected int badIndex = 0;
    protected List<String> iadIds = new ArrayList<>();
    protected List<String> radIds = new ArrayList<>();
    protected List<String> badIds = new ArrayList<>();
    /**
     * Config key; initConfig sets it to null when no config section exists, which makes initialize
     * return early and AdManager.setup drop the network.
     */
    protected String platform;
    protected String scene;
    protected String adUnitId;

    /**
     * One map for all three lists, so an id repeated across lists keeps the price loaded last,
     * which is the one from bads.
     */
    protected Map<String, Integer> priceMap = new HashMap<>();
    protected Map<String, Object> extras = new HashMap<>();

    /**
     * initConfig runs inside this constructor, before any subclass field initializers, so AdConfig
     * must already hold the config.
     */
    protected BaseAd(String platform) {
        this.platform = platform;
        initConfig();
    }

    /**
     * Replaces the list with the ids from the field's array and records each id's price, which
     * defaults to 0; entries without an id are skipped.
     */
    private void loadIds(JsonObject jsonObject, String field, List<String> idList) {
        idList.clear();
        JsonArray idArray = jsonObject.getAsJsonArray(field);
        if (idArray.size() > 0) {
            for (JsonElement e : idArray) {
                JsonObject adidObject = e.getAsJsonObject();

                String adsId = JsonUtils.getString(adidObject, "id");
                int price = JsonUtils.getInt(adidObject, "price", 0);
                if (adsId != null) {
                    idList.add(adsId);
                    priceMap.put(adsId, price);
                    Logger.info(tag, "%s:adsId inited %s:%s:%s", platform, field, adsId, price);
                }
            }
        }
    }

    /**
     * Unknown ids price at 0.
     */
    public int getPrice(String tag) {
        Integer val = priceMap.get(tag);
        return val == null ? 0 : val.intValue();
    }

    /**
     * Round-robin: returns the id at count modulo size, then increments; reset restarts at the
     * first id. With ids [A, B], reset gives A, then B, then A. Returns null without touching the
     * count when the list is empty.
     */
    protected String nextIadId(boolean reset) {
        if (iadIds.size() != 0) {
            if (reset)
                iadIndex = 0;

            Logger.info(tag, "%s :getNextIadId index:%s", platform, getIadIndex());

            String id = iadIds.get(iadIndex % iadIds.size());
            iadIndex++;
            return id;
        }
        return null;
    }

    /**
     * A missing appId keeps the empty string, and order and reload_interval fall back to 10 and
     * 5000.
     */
    protected void initConfig() {
        Logger.debug(tag, "" + platform + ":initConfig...........");
        if (platform == null) {
            Logger.debug(tag, "" + platform + ":plat empty");
            return;
        }

        JsonObject platformConfig = AdConfig.getInstance().getPlatformConfig(platform);
        if (platformConfig == null) {
            platform = null;
            return;
        }

        if (platformConfig.has("appId"))
            appId = JsonUtils.getString(platformConfig, "appId");
        order = JsonUtils.getInt(platformConfig, "order", 10);
        reloadInterval = JsonUtils.getInt(platformConfig, "reload_interval", 1000 * 5);

        loadIds(platformConfig, "iads", iadIds);
        loadIds(platformConfig, "rads", radIds);
        loadIds(platformConfig, "bads", badIds);
    }

    /**
     * sceneParams is unit###json: the part before ### becomes adUnitId, and each JSON value goes
     * into extras as an int when it reads as one, otherwise as a string. For
     * main###{"n":3,"k":"x"} adUnitId is main, n is 3 and k is x. extras is never cleared, so keys
     * from earlier calls remain.
     */
    protected void parseParams(String scene, String sceneParams) {
        this.scene = scene;
        String[] params = sceneParams.split("###");
        adUnitId = params[0];
        if (params.length > 1) {
            for (Map.Entry<String, JsonElement> kv : JsonUtils.parseJsonMap(params[1]).entrySet()) {
                try {
                    extras.put(kv.getKey(), kv.getValue().getAsInt());
                } catch (Exception ex) {
                    extras.put(kv.getKey(), kv.getValue().getAsString());
                }
            }
        }
    }

    /**
     * Gives id:price for logs, for example A:5.
     */
    public String formatIdPrice(String adsId) {
        if (adsId == null)
            return null;
        return adsId + ":" + getPrice(adsId);
    }

    protected String nextRadId(boolean reset) {
        if (radIds.size() != 0) {
            if (reset)
                radIndex = 0;

            Logger.info(tag, "%s :getNextRadId index:%s", platform, getRadIndex());

            String id = radIds.get(radIndex % radIds.size());
            radIndex++;
            return id;
        }
        return null;
    }

    protected List<String> getIadIds() {
        return iadIds;
    }

    protected String nextBadId(boolean reset) {
        if (badIds.size() != 0) {
            if (reset)
                badIndex = 0;

            Logger.info(tag, "%s :getNextBadId index:%s", platform, getBadIndex());

            String id = badIds.get(badIndex % badIds.size());
            badIndex++;
            return id;
        }
        return null;
    }

    protected List<String> getRadIds() {
        return radIds;
    }

    /**
     * The 1-based position of the id last handed out, or the list size when the count is a
     * multiple of it, including before any call; -1 when empty. With 3 ids a count of 1 gives 1
     * and a count of 3 gives 3.
     */
    public int getIadIndex() {
        if (iadIds.size() == 0)
            return -1;

        int idx = iadIndex % iadIds.size();
        return idx == 0 ? iadIds.size() : idx;
    }

    /**
     * AdManager must already exist, since getInstance(null) never creates it; its notify runs and
     * clears the pending callback before the view is tracked.
     */
    protected void reportIadResult(boolean success) {
        Logger.info(tag, "sendShowIADResult:" + success);
        AdManager.getInstance(null).notifyIadResult(success);
        reportShowResult(success);
    }

    public int getRadIndex() {
        if (radIds.size() == 0)
            return -1;

        int idx = radIndex % radIds.size();
        return idx == 0 ? radIds.size() : idx;
    }

    public void reportRadResult(boolean success) {
        Logger.info(tag, "sendShowRADResult:" + success);
        AdManager.getInstance(null).notifyRadResult(success);
        reportShowResult(success);
    }

    public int getBadIndex() {
        if (badIds.size() == 0)
            return -1;

        int idx = badIndex % badIds.size();
        return idx == 0 ? badIds.size() : idx;
    }

    protected void reportShowResult(boolean success) {
        AppsFlyerTracker.getInstance().trackAdView(platform, scene, success);
    }

    /**
     * With ids [A, B], one nextIadId call leaves a count of 1, so A's price is returned; before
     * any call the result is B's price. -1 with no ids ranks the network below any price of 0 or
     * more.
     */
    public int getIadPrice() {
        int idx = getIadIndex();
        return idx != -1 ? getPrice(getIadIds().get(idx - 1)) : -1;
    }

    protected void reportShowStart(boolean success) {
        AppsFlyerTracker.getInstance().trackAdShow(platform, scene, success);
    }

    public int getRadPrice() {
        int idx = getRadIndex();
        return idx != -1 ? getPrice(getRadIds().get(idx - 1)) : -1;
    }

    public int getReloadInterval() {
        return reloadInterval;
    }

    protected void reportClick() {
        AppsFlyerTracker.getInstance().trackAdClick(platform, scene);
    }
}
