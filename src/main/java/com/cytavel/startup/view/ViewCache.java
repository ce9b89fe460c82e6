/*
 * Holds pre-inflated views in a first-in, first-out queue per key, plus a string parameter map and
 * one arbitrary tag, all shared through a single instance.
 */
package com.cytavel.startup.view;

import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class ViewCache {

    private final ConcurrentHashMap<String, LinkedBlockingDeque<View>> views = new ConcurrentHashMap<>();
    private final Map<String, String> params = new HashMap<>();
    private Object tag;

    private static ViewCache instance;

    private ViewCache() {
    }

    public static ViewCache getInstance() {
        if (instance == null) {
            instance = new ViewCache();
        }
        return instance;
    }

    public View acquire(String key) {
        LinkedBlockingDeque<View> deque = views.get(key);
        if (deque != null) {
            // Takes the oldest view, so each view is handed out once; for example, after releasing
            // v1 and then v2 under one key, acquire returns v1, then v2, then null.
            return deque.poll();
        }
        return null;
    }

    public void release(String key, View view) {
        LinkedBlockingDeque<View> deque = views.get(key);
        if (deque == null) {
            deque = new LinkedBlockingDeque<>();
            views.put(key, deque);
        }
        deque.add(view);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public String getParam(String key) {
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    public void clear() {
        // Only the view queues are cleared; parameters and the tag stay.
        views.clear();
    }
}
