/*
 * Keeps reverse-geocoding results in an in-memory LRU cache, keyed by a string built from
 * latitude, longitude and a detail level, and mirrors that cache to SharedPreferences as JSON.
 * init must run first: it stores the application context, may resize the cache from an A/B config,
 * and posts a restore that merges back only saved entries that still pass isValid. addToCache
 * stores a result, marks the cache dirty and posts a save of the whole snapshot; getFromCache
 * bumps each hit's use count and evicts results older than two days or used ten times. Both posted
 * jobs run on the Handler of the thread that built the manager, while lookup, add and merge
 * synchronize on the manager.
 */
package com.cytavel.map.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.cytavel.map.model.regeo.HLReGeoCodeResult;
import com.cytavel.map.util.AbTestConfig;
import com.cytavel.map.util.LBSUtil;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReGeoCacheManager {

    /**
     * appContext
     */
    public Context appContext;

    /**
     * 当前SharedPreferences
     */
    public SharedPreferences sharedPreferences;

    private static final String TAG = "HLReGeoCacheManager";

    /**
     * 默认缓存大小
     */
    private int defaultCacheSize = 15;

    /**
     * 逆地址编码缓存
     */
    private MapLruCache<String, HLReGeoCodeResult> cache = new MapLruCache<>(defaultCacheSize);

    private boolean enabled = false;

    private static final String SP_FILE_NAME = "regeocode_sp_filename_new";
    private static final String SP_KEY_NAME = "regeocode_sp_keyname_new";

    /**
     * 有效期
     *
     * 两天
     */
    private static final long CACHE_VALIDITY_MS = 86400000L * 2;

    /**
     * 有效次数
     */
    private static final long MAX_USE_COUNT = 10;

    /**
     * Bound to the Looper of the constructing thread, so restore and save run on that thread; it
     * stays null if that thread has no Looper, and then both become no-ops.
     */
    private Handler handler;

    /**
     * Set only inside loadCacheFromSP, which runs in the posted restore, so init keeps posting
     * restores until one reads the preferences without throwing.
     */
    private boolean cacheLoaded;

    /**
     * Set by addToCache and cleared by saveCacheAsync just before it posts, so a save call with no
     * change since the last post does nothing.
     */
    private AtomicBoolean dirty = new AtomicBoolean(false);

    public ReGeoCacheManager() {
        // new Handler() throws a RuntimeException on a thread without a Looper; catching it lets
        // the manager still serve in-memory lookups.
        try {
            handler = new Handler();
        } catch (Exception e) {
            Log.e(TAG, "mLogHandler == null");
        }
    }

    /**
     * Must run before restoreCacheAsync or the SharedPreferences helpers, since they read
     * appContext. A positive A/B size that differs from the current limit, e.g. 20 instead of 15,
     * replaces the cache with an empty one of that size before the restore is posted, so restored
     * entries land in the resized cache.
     */
    void init(Context context) {
        appContext = context.getApplicationContext();
        if (!cacheLoaded) {
            int abCacheSize = AbTestConfig.INSTANCE.getCacheConfigWithSize(appContext).getCacheSize();
            Log.i(TAG, "ReGeoCacheManager init() --> abCacheSize == " + abCacheSize + ", defCacheSize = " + defaultCacheSize);
            if (abCacheSize > 0 && cache.maxSize() != abCacheSize) {
                defaultCacheSize = abCacheSize;
                cache = new MapLruCache<>(defaultCacheSize);
            }
            // cacheLoaded is only set once the posted job runs, so a second init before then posts
            // a second restore.
            restoreCacheAsync();
        }
    }

    /**
     * 调整大小
     */
    private void resizeCache() {
        int currentCacheSize = defaultCacheSize;
        if (currentCacheSize == cache.maxSize()) {
            return;
        }
        MapLruCache<String, HLReGeoCodeResult> newCache = new MapLruCache<>(currentCacheSize < 0 ? 0 : currentCacheSize);
        if (currentCacheSize <= 0) {
            cache.clear();
            cache = newCache;
            return;
        }
        if (cache.maxSize() < currentCacheSize) {
            newCache.putAll(cache);
        } else {
            Iterator<Map.Entry<String, HLReGeoCodeResult>> iterator = cache.snapshot().entrySet().iterator();
            int cSize = cache.size();
            while (iterator.hasNext()) {
                Map.Entry<String, HLReGeoCodeResult> entry = iterator.next();
                if (cSize > currentCacheSize) {
                    cSize--;
                    continue;
                }
                if (entry != null) {
                    newCache.put(entry.getKey(), entry.getValue());
                }
            }
        }
        cache.snapshot().clear();
        cache = newCache;
    }

    /**
     * Returns the live cache, not a copy; a caller holding it keeps the old instance after init
     * swaps in a resized one.
     */
    public MapLruCache getCache() {
        return cache;
    }

    /**
     * Stores result under the key for (lat, lng, level); a null result or a zero-size cache stores
     * nothing, and any exception, such as a null address on the result, is logged and swallowed.
     */
    public synchronized void addToCache(double lat, double lng, HLReGeoCodeResult result,int regeocodeLevel) {
        try {
            if (result == null) {
                Log.i(TAG, "addReGeocodeResultToCache, result == null");
                return;
            }
            if (cache.maxSize() == 0) {
                return;
            }
            // Levels below 6 are raised to 6, so level 3 and level 6 end up under the same key.
            if (regeocodeLevel < 6) {
                regeocodeLevel = 6;
            }
            // Level 10 is only cached with a street number and level 11 only with a POI list;
            // otherwise the result is dropped.
            if (regeocodeLevel == 10 && result.getReGeoAddress().getStreetNumber() == null) {
                return;
            }

            if (regeocodeLevel == 11 && result.getReGeoAddress().getPois() == null) {
                return;
            }

            String key = LBSUtil.getKeyFromLatLon(lat, lng, regeocodeLevel);
            Log.i(TAG, "addReGeocodeResultToCache, result put " + key);
            cache.put(key, result);
            Log.i(TAG, "addReGeocodeResultToCache, mReGeocodeCache size:" + cache.size());
            // Marking dirty before saveCacheAsync is what lets that call post a save; without it
            // the call returns at once.
            dirty.set(true);
            saveCacheAsync();
        } catch (Exception e) {
            Log.i(TAG, "getRegeocodeResultFromCache, result is error:" + e.getMessage());
        }
    }

    /**
     * Uses the same level clamp and key as addToCache, so a lookup finds a result only with the
     * level it was stored under after clamping. Returns null on a miss, an expired or overused
     * entry, an unexpected value type, or any exception.
     */
    public synchronized HLReGeoCodeResult getFromCache(double lat, double lng, int regeocodeLevel) {
        if (regeocodeLevel < 6) {
            regeocodeLevel = 6;
        }
        try {
            //如果没有缓存
            if (this.cache == null || this.cache.maxSize() == 0) {
                return null;
            }
            String key = LBSUtil.getKeyFromLatLon(lat, lng, regeocodeLevel);
            Object resultO = this.cache.get(key);
            if (resultO == null) {
                Log.i(TAG, "getRegeocodeResultFromCache, result == null :" + key);
                return null;
            }
            HLReGeoCodeResult correctResult;
            if (resultO instanceof HLReGeoCodeResult) {
                Log.i(TAG, "getRegeocodeResultFromCache,  result is OK:" + key);
                correctResult = (HLReGeoCodeResult) resultO;
                // The count is bumped on the cached object before the check, so this lookup
                // counts: an entry stored with count 0 is returned on nine lookups and removed on
                // the tenth, when the count reaches 10.
                correctResult.setUseCount(correctResult.getUseCount() + 1);
                if (!isValid(correctResult)) {
                    this.cache.remove(key);
                    Log.i(TAG, "getRegeocodeResultFromCache,  result is VALIDITY:" + key);
                    return null;
                }
            } else if (resultO instanceof LinkedHashMap) {
                LinkedHashMap<String, HLReGeoCodeResult> resultMap = (LinkedHashMap<String, HLReGeoCodeResult>) resultO;
                correctResult = resultMap.get(String.valueOf(regeocodeLevel));
                correctResult .setUseCount(correctResult.getUseCount() + 1);
                if (!isValid(correctResult)) {
                    Log.i(TAG, "getRegeocodeResultFromCache,  result is VALIDITY:" + key);
                    this.cache.remove(key);
                    correctResult = null;
                }
                Log.i(TAG, "getRegeocodeResultFromCache, resultMap is OK:" + key);
            } else {
                // Any other value type is treated as a miss.
                return null;
            }

            return correctResult;
        } catch (Exception e) {
            Log.i(TAG, "getRegeocodeResultFromCache, result is error:" + e.getMessage());
            return null;
        }
    }

    /**
     * 使用次数未达上限且未过有效期时，缓存结果有效
     *
     * @param resultM
     * @return true / false
     */
    private boolean isValid(HLReGeoCodeResult resultM) {
        if (resultM == null) {
            return false;
        }
        // Both limits must hold. The age limit is 2 × 86,400,000 = 172,800,000 ms (48 hours), so a
        // result stamped 47 hours ago with 9 uses passes and one stamped 49 hours ago fails.
        return resultM.getUseCount() < MAX_USE_COUNT && System.currentTimeMillis() - resultM.getTimestamp() < CACHE_VALIDITY_MS;
    }

    /**
     * Does nothing when LBSUtil.isEnabled() is true or no Handler exists. The read and merge run
     * later on the handler thread; a null or empty saved map leaves the cache as it is.
     */
    public void restoreCacheAsync() {
        if (LBSUtil.isEnabled()) {
            return;
        }
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LinkedHashMap<String, HLReGeoCodeResult> snapshot = loadCacheFromSP();
                    if (snapshot != null && snapshot.size() > 0) {
                        mergeIntoCache(snapshot);
                    }
                }
            });
        }
    }

    /**
     * Puts entries in the map's iteration order, which for a saved LruCache snapshot runs from
     * least to most recently used, so recency survives a restart; if the saved map holds more than
     * maxSize entries, the earliest are evicted as later ones go in. Invalid entries are skipped,
     * restored ones keep their saved use counts and timestamps, and a saved entry replaces an
     * in-memory one under the same key.
     */
    private synchronized void mergeIntoCache(LinkedHashMap<String, HLReGeoCodeResult> reFormalize) {
        if (reFormalize == null || reFormalize.isEmpty()) {
            return;
        }
        Log.i(TAG,"adjustLRUCache2 ：mReGeocodeCache.put >>：" + reFormalize.size());
        long beginTime = System.currentTimeMillis();
        try {
            Set<Map.Entry<String, HLReGeoCodeResult>> resultSet = reFormalize.entrySet();
            for (Map.Entry<String, HLReGeoCodeResult> dbReGeocodeResult : resultSet) {
                HLReGeoCodeResult reGeoCodeResult = dbReGeocodeResult.getValue();
                if (null != cache && isValid(reGeoCodeResult)) {
                    cache.put(dbReGeocodeResult.getKey(), reGeoCodeResult);
                    Log.i(TAG,"adjustLRUCache2 ：mReGeocodeCache.put：" + dbReGeocodeResult.getKey());
                }
            }
            Log.i(TAG," adjustLRUCache2 needTime:" + (System.currentTimeMillis() - beginTime));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG," adjustLRUCache error msg=" + e.getMessage());
        }

    }

    /**
     * Skipped when LBSUtil.isEnabled() is true or nothing changed since the last post. The flag is
     * cleared at post time, so a later put sets it again and posts its own save.
     */
    public void saveCacheAsync() {
        if (LBSUtil.isEnabled()) {
            return;
        }
        //此次缓存是否改动
        if(!dirty.get()){
            return;
        }
        //重置改动标示
        dirty.set(false);
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    // The snapshot is taken when the job runs, not when it is posted, so it
                    // includes puts made in between; LruCache.snapshot returns a LinkedHashMap
                    // copy ordered least to most recently used, which makes this cast hold and
                    // gives mergeIntoCache that order back.
                    LinkedHashMap<String, HLReGeoCodeResult> snapshot = (LinkedHashMap<String, HLReGeoCodeResult>) cache.snapshot();
                    saveCacheToSP(snapshot);
                    long endTime = System.currentTimeMillis();
                    Log.i(TAG, "saveCacheToSP endTime:" + (endTime - startTime));
                }
            });
        }
    }

    private synchronized Map<String,Map<String,HLReGeoCodeResult>> buildSaveSnapshot() {
        Iterator<Map.Entry<String, HLReGeoCodeResult>> iterator = cache.snapshot().entrySet().iterator();
        if (!iterator.hasNext()) return null;
        LinkedHashMap<String, Map<String, HLReGeoCodeResult>> finalMultiCityMap = new LinkedHashMap<>(cache.size());
        while (iterator.hasNext()) {
            Map.Entry<String, HLReGeoCodeResult> entry = iterator.next();
            Map<String, HLReGeoCodeResult> values = (Map<String, HLReGeoCodeResult>) (Object) entry.getValue();
            finalMultiCityMap.put(entry.getKey(), values);
        }
        return finalMultiCityMap;
    }

    /**
     * A null map means nothing to write; errors are logged so the posted job never throws.
     */
    private void saveCacheToSP(LinkedHashMap<String, HLReGeoCodeResult> multiCityMap) {
        if (multiCityMap == null){
            return;
        }
        try {
            saveObject(SP_KEY_NAME, multiCityMap);
            Log.i(TAG, "saveCacheToSP OK：" + System.currentTimeMillis());
        } catch (Throwable e) {
            Log.e(TAG, "saveCacheToSP error, msg=" + e);
        }
    }

    /**
     * Opens the preferences file on first use. A missing key yields the empty default, which
     * returns null but still counts as loaded; parsing into a LinkedHashMap keeps the saved order.
     */
    private LinkedHashMap<String, HLReGeoCodeResult> loadCacheFromSP() {
        try {
            if (sharedPreferences == null) {
                sharedPreferences = appContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            }
            String cacheJsonStr = sharedPreferences.getString(SP_KEY_NAME, "");
            // Marked as loaded before parsing, and reset below if parsing throws, so that init
            // will try again.
            cacheLoaded = true;
            if (TextUtils.isEmpty(cacheJsonStr)) {
                return null;
            }
            Type type = new TypeToken<LinkedHashMap<String, HLReGeoCodeResult>>() {}.getType();
            LinkedHashMap<String, HLReGeoCodeResult> multiCityMap = GsonUtils.fromJson(cacheJsonStr, type);
            Log.i(TAG, "init CacheToSP OK");
            return multiCityMap;
        } catch (Throwable e) {
            Log.e(TAG, "map_getCacheFromSP, msg=" + e);
        }
        cacheLoaded = false;
        return null;
    }

    /**
     * Writes the whole map as one JSON string under key, replacing the previous value; apply()
     * updates the in-memory preferences at once and writes to disk in the background, so the
     * handler thread does not wait on I/O.
     */
    public void saveObject(String key, LinkedHashMap<String, HLReGeoCodeResult> save) {
        try {
            if (sharedPreferences == null) {
                sharedPreferences = appContext.getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String saveStr = GsonUtils.toJson(save);
            editor.putString(key, saveStr);
            editor.apply();
            Log.i(TAG, "saveObject OK by key:" + key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "saveObject(, msg=" + e.getMessage());
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
