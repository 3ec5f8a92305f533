/*
 * Reads a field from a JSONObject without throwing. A null object, a missing key or a value that
 * can't be read as the requested type gives null, 0 or an empty string instead.
 */
package com.galrodex.utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
    public static JSONArray GetArray(JSONObject obj, String key) {
        try {
            return obj.getJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static long GetLong(JSONObject obj, String key) {
        try {
            return obj.getLong(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String GetString(JSONObject obj, String key) {
        try {
            return obj.getString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
