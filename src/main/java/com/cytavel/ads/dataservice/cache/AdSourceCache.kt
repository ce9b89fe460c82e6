/*
 * Keeps ad data as JSON strings in a persistent store, one entry per key, reached through the
 * CacheDelegate property delegate with an empty-string default. Ad unit JSON is stored under the
 * ad unit id, and each HBAdSourcesBean is serialized and stored under its impid. Reads look up
 * impids, parse each entry back into a bean, set _fromCache to true, and, in most readers, drop
 * beans without an impid. The suspend reads and writes do their work on Dispatchers.IO, while
 * hasCachedSource and the single-key getters read on the caller's thread. Removal goes through
 * CacheDelegate.sdkStarter instead of the delegate.
 */
package com.cytavel.ads.dataservice.cache

import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.splash.cache.CacheDelegate
import com.cytavel.ads.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 物料数据下游持久化缓存
 */
internal object AdSourceCache {
    // ============================ ad unit json ================================ //

    /**
     * 保存广告位json
     * @param adUnitId 广告位Id
     * @param jsonStr  广告位json字符串
     */
    fun saveAdUnitJson(adUnitId: String, jsonStr: String) {
        // A blank id or blank JSON returns without writing, so an existing entry is never
        // overwritten with empty text.
        if (adUnitId.isBlank() || jsonStr.isBlank()) {
            return
        }

        // 通过委托写入以广告位Id为key的持久化缓存
        var cache by CacheDelegate(adUnitId, "")

        // Assigning the delegated local writes jsonStr to the store under the adUnitId key.
        cache = jsonStr
    }


    // ============================ impid json ================================ //

    /**
     * 缓存物料数据
     * @param sources 广告位物料数据
     */
    internal suspend fun cacheSources(sources: List<HBAdSourcesBean>?) {
        // Null and empty lists both return without writing anything; otherwise sources are cached
        // one at a time in list order.
        if (sources == null || sources.isEmpty()) return

        for (source in sources) {
            cacheSource(source)
        }
    }

    /**
     * 缓存单个物料数据
     * @param source 广告位解析根对象
     */
    suspend fun cacheSource(source: HBAdSourcesBean) {
        val impid = source.impid
        // impid is the storage key, so a source without one cannot be stored and is skipped.
        if (impid.isNullOrEmpty()) return

        var cache by CacheDelegate(impid, "")

        withContext(Dispatchers.IO) {
            val jsonStr = JsonUtils.toJson(source)
            // If serialization yields null, any earlier entry under this impid is left in place.
            if (jsonStr != null) {
                cache = jsonStr
            }
        }
    }

    /**
     * 根据请求载体列表读取物料数据
     * @param requests 请求载体列表
     */
    internal suspend fun loadSourcesForRequests(requests: ArrayList<HBAdRequest>): List<HBAdSourcesBean> {
        val allSources = arrayListOf<HBAdSourcesBean>()

        // Results are joined in request order with no de-duplication, so two requests sharing one
        // impId return that bean twice.
        requests.forEach {
            val single = loadSourcesForRequest(it)
            if (single.isNotEmpty()) {
                allSources.addAll(single)
            }
        }

        return allSources
    }

    /**
     * 根据请求载体读取物料数据
     *  @param request 请求载体
     */
    suspend fun loadSourcesForRequest(request: HBAdRequest): List<HBAdSourcesBean> {
        return loadSourcesByImpIds(request.impIds)
    }

    /**
     * 根据物料Id读取所有物料数据
     *
     * @param impIds 物料Id集合
     */
    internal suspend fun loadSourcesByImpIds(impIds: ArrayList<String>): ArrayList<HBAdSourcesBean> {
        return withContext(Dispatchers.IO) {
            val sources = arrayListOf<HBAdSourcesBean>()

            impIds.forEach {
                val cache by CacheDelegate(it, "")
                val sourcesBean =
                    JsonUtils.fromJson(cache, HBAdSourcesBean::class.java)

                // 标记为来自缓存
                sourcesBean?._fromCache = true

                // Beans that fail to parse or lack an impid are dropped, so the result can be
                // shorter than impIds.
                if (sourcesBean != null && !sourcesBean.impid.isNullOrEmpty()) {
                    sources.add(sourcesBean)
                }
            }

            sources
        }
    }

    /**
     * 是否存在缓存数据
     *  @param key 缓存key
     */
    internal fun hasCachedSource(key: String): Boolean {
        val cache by CacheDelegate(key, "")
        // Any non-blank stored string counts as present, even one that would not parse.
        return cache.isBlank().not()
    }

    /**
     * 读取缓存的物料数据
     * @param key   缓存key
     */
    internal fun getCachedSource(key: String): HBAdSourcesBean? {
        val cache by CacheDelegate(key, "")

        val sourcesBean =
            JsonUtils.fromJson(cache, HBAdSourcesBean::class.java)

        // Unlike getCachedSourceByImp, this getter returns a parsed bean even when its impid is
        // empty.
        if (sourcesBean == null) {
            return null
        } else {
            sourcesBean._fromCache = true
        }

        return sourcesBean
    }


    /**
     * 根据物料impId读取物料数据
     * @param impId 物料impId
     */
    fun getCachedSourceByImp(impId: String): HBAdSourcesBean? {
        val cache by CacheDelegate(impId, "")

        val sourcesBean =
            JsonUtils.fromJson(cache, HBAdSourcesBean::class.java)

        sourcesBean?._fromCache = true

        if (sourcesBean != null && !sourcesBean.impid.isNullOrEmpty()) {
            return sourcesBean
        }

        return null
    }


    /**
     * 根据请求载体列表删除物料数据
     * @param requests   请求载体列表
     */
    internal fun removeSourcesForRequests(requests: ArrayList<HBAdRequest>) {
        requests.forEach {
            removeSourcesForRequest(it)
        }
    }

    /**
     * 删除物料数据
     *  @param request 请求载体
     */
    fun removeSourcesForRequest(request: HBAdRequest) {
        val impIds = request.impIds
        impIds.forEach {
            // Each impId is removed through CacheDelegate.sdkStarter.
            CacheDelegate.sdkStarter.removeSourceByImp(it)
        }
    }

    /**
     * 删除物料数据
     *  @param impId 物料ImpId
     */
    internal fun removeSourceByImp(impId: String) {
        CacheDelegate.sdkStarter.removeSourceByImp(impId)
    }
}
