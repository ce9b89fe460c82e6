/*
 * Builds a new map, so the source is never modified; the source itself must not be null.
 */
package com.cytavel.hiubt.utils;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * A copy without null keys or values (protobuf maps take neither).
     */
    public static HashMap<String, String> copyMap(Map<String, String> source) {
        HashMap<String, String> copy = new HashMap<>();
        for (Map.Entry<String, String> entry : source.entrySet()) {
            // An entry with a null key or null value is dropped, so {a=1, b=null} gives {a=1}.
            if (entry.getKey() != null && entry.getValue() != null) {
                copy.put(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }
}
