/*
 * Holds the five most recent HLLocationDataSource entries in a process-wide singleton and turns
 * them into JSON on demand; serialize returns an empty string while nothing is held.
 */
package com.cytavel.mapbundle.datasource;

import com.blankj.utilcode.util.GsonUtils;

import java.util.concurrent.LinkedBlockingDeque;

public class LocationDataSourceCache {
    private LinkedBlockingDeque<HLLocationDataSource> sources =
            new LinkedBlockingDeque<HLLocationDataSource>(5);

    private LocationDataSourceCache() {
    }

    public static synchronized LocationDataSourceCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void add(HLLocationDataSource source) {
        if (source == null || sources == null) return;
        // The deque's capacity is 5, so offer on a full deque would return false; polling the head
        // first drops the oldest entry instead. Example: holding A to E, adding F leaves B to F.
        if (sources.size() >= 5) {
            sources.poll();
        }
        sources.offer(source);
    }

    public String serialize() {
        return (sources == null || sources.isEmpty()) ? "" : GsonUtils.toJson(sources);
    }

    private static class SingletonHolder {
        private static final LocationDataSourceCache INSTANCE = new LocationDataSourceCache();
    }
}
