package com.cyvibex.core.model;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class JsonUtils {
    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    public static String emptyIfNull(String input) {
        // The literal string "null" is treated like null.
        return (input == null || input.equals("null")) ? "" : input;
    }

    /**
     * Changes toMerge in place and returns it. mergeWith's values win, and nested objects merge
     * only when both sides have the key. Any exception stops merging but keeps keys already
     * copied.
     */
    public static JSONObject mergeJson(JSONObject toMerge, JSONObject mergeWith) {
        // Iterate keys of mergeWith
        try {
            Iterator<String> iterator = mergeWith.keys();

            while (iterator.hasNext()) {
                // Get the values of mergeWith key
                String key = iterator.next();
                Object value = mergeWith.get(key);

                // Check the type of the object if it's an object recurse
                if (value instanceof JSONObject && toMerge.has(key)) {
                    value = mergeJson(toMerge.getJSONObject(key), (JSONObject) value);
                }

                // Add to the json to merge
                toMerge.put(key, value);
            }
        }
        catch (Exception error) {
            // Do nothing
        }

        return toMerge;
    }
}
