/*
 * Parses JSON strings sent from React into Java maps, logging any parse error and returning an
 * empty map instead of throwing.
 */
package com.helpshift.react;

import com.helpshift.log.HSLogger;
import com.helpshift.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    public static String TAG = "HelpshiftReactUtils";

    public static Map<String, Object> getSanitisedApiConfig(String configJson) {
        // The full package name is needed because this class is itself named Utils, which would
        // otherwise shadow the library's Utils.
        if (!com.helpshift.util.Utils.isEmpty(configJson)) {
            try {
                return JsonUtils.parseConfigDictionary(configJson);
            } catch (Exception exception) {
                HSLogger.e(TAG, "Error in parsing the Config from React", exception);
            }
        }

        // Reached both for empty input and after a parse error, so callers cannot tell the two
        // apart.
        return new HashMap<String, Object>();
    }

    public static Map<String, String> getJsonStringToStringMap(String json) {
        if (!com.helpshift.util.Utils.isEmpty(json)) {
            try {
                return JsonUtils.jsonStringToStringMap(json);
            } catch (Exception exception) {
                HSLogger.e(TAG, "Error in parsing the data from React", exception);
            }
        }

        return new HashMap<String, String>();
    }

    public static boolean isValidJsonString(String json) {
        return JsonUtils.isValidJsonString(json);
    }
}
