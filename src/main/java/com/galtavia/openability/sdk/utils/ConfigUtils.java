/*
 * Reads a JSON string stored in the oab_config SharedPreferences, through PluginFramework's
 * Context, and parses it.
 */
package com.galtavia.openability.sdk.utils;

import android.content.Context;

import com.galtavia.openability.sdk.plugin.PluginFramework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用保存在SDK配置(SharedPreferences "oab_config")中的json
 */
public final class ConfigUtils {

    /**
     * @param key          配置键
     * @param defaultValue 已保存但不是合法json时的返回值
     * @return 保存的json, 未保存时为null
     */
    public static JSONObject getJSONObject(String key, JSONObject defaultValue) {
        // PluginFramework.attach must have run first; until then getContext is null and this call
        // throws NullPointerException.
        String value = PluginFramework.getContext()
                .getSharedPreferences("oab_config", Context.MODE_PRIVATE)
                .getString(key, null);
        // An absent key gives null, not defaultValue; defaultValue is returned only for stored
        // text that does not parse.
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
