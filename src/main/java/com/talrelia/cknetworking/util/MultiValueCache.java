/*
 * Maps each key to a list of values and allows the same value more than once under a key. Readers
 * get copies of the lists, except removeAll, which hands back the removed list itself.
 */
package com.talrelia.cknetworking.util;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线程安全的多值缓存集合
 */
public class MultiValueCache<T, J> {
    /**
     * Writes and every read of a value list lock on the map itself, so no list is read while
     * another thread changes it; keys() reads the concurrent map without that lock.
     */
    private final ConcurrentHashMap<T, LinkedList<J>> entries = new ConcurrentHashMap<>();
	public boolean contains(T key, J value) {
		synchronized (entries) {
			LinkedList<J> values = entries.get(key);
			return values != null ? values.contains(value) : false;
		}
	}

    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

	public void put(T key, J value) {
		synchronized (entries) {
			LinkedList<J> values = entries.get(key);
			if (values == null) {
				values = new LinkedList<>();
                entries.put(key, values);
			}
			// Duplicates are appended, so putting x twice under k needs two removeValue calls to
			// clear it.
			values.add(value);
		}
	}

    public List<J> removeAll(T key) {
        synchronized (entries) {
            return entries.remove(key);
        }
    }

	/**
	 * Removes one occurrence from the first list holding the value, in the map's unspecified
	 * iteration order, and drops that key once its list is empty. Returns null when no list holds
	 * the value.
	 */
	public J removeValue(J value) {
		synchronized (entries) {
			for (Map.Entry<T, LinkedList<J>> entry : entries.entrySet()) {
                LinkedList<J> values = entry.getValue();
				if (values.contains(value)) {
					values.remove(value);
					if (values.size() == 0) {
                        entries.remove(entry.getKey());
					}
					return value;
				}
			}
		}
		return null;
	}

	public Set<J> valuesOf(T key) {
        synchronized (entries) {
            LinkedList<J> v = entries.get(key);
            // Copying into a HashSet collapses duplicates: [x, x, y] becomes {x, y}.
            return v != null ? new HashSet<>(v) : null;
        }
	}

	public Set<T> keys() {
        return new HashSet<>(entries.keySet());
	}

	/**
	 * Equal value sets under different keys collapse too: a→[x] and b→[x] give a single element
	 * {x}.
	 */
	public Set<Set<J>> valueSets() {
		Set<Set<J>> sets = new HashSet<>();
		synchronized (entries) {
			for (List<J> value : entries.values()) {
				sets.add(new HashSet<>(value));
			}
		}
		return sets;
	}
}
