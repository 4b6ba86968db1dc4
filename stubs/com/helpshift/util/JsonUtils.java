package com.helpshift.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JSON helpers of Helpshift's Android SDK, which the registries here don't serve,
 * built on Android's org.json. The parsers throw JSONException on bad JSON.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Nested objects become maps and arrays become lists; JSON null becomes null.
     */
    public static Map<String, Object> parseConfigDictionary(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    /**
     * Every value is kept as its JSON text, so 1 gives "1" and {"a":1} gives "{\"a\":1}".
     */
    public static Map<String, String> jsonStringToStringMap(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    /**
     * True for a JSON object or array.
     */
    public static boolean isValidJsonString(String json) {
        if (Utils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException objectException) {
            try {
                new JSONArray(json);
                return true;
            } catch (JSONException arrayException) {
                return false;
            }
        }
    }

    private static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(toValue(jsonArray.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
