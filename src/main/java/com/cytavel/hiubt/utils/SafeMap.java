/*
 * HashMap that starts as a copy of a given map and repeats each put into that map too, silently
 * dropping puts whose key or value is null.
 */
package com.cytavel.hiubt.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class to avoid put (Key,Value)'s key or value is null
 *
 */
public class SafeMap<K, V> extends HashMap<K, V> {
    private Map<K, V> trulyMap;

    public SafeMap(Map<K, V> trulyMap) {
        super(trulyMap);
        this.trulyMap = trulyMap;
    }


    @Override
    public V put(K key, V value) {
        // A rejected put returns null and changes neither map. Only put is filtered; other
        // mutators act on this copy alone.
        if (key == null) {
            return null;
        }
        if (value == null) {
            return null;
        }
        trulyMap.put(key, value);
        return super.put(key, value);
    }
}
