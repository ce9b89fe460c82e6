/*
 * Keeps a per-page map from business name to UniqueBizLoader and routes each intercepted request
 * to the loader named by the first URL path segment. The map starts as a copy of the offline
 * cache's loaders at construction. Register and unregister replace single entries and free that
 * business's memory cache. Once release runs, the released flag turns every mutating and
 * intercepting call into a no-op, so the holder cannot be used again.
 */
package com.cytavel.hb.web.offline.loader

import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.offline.UniqueBizLoader
import com.cytavel.hb.web.offline.cache.impl.WebViewMemoryCacheHolder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 由页面管理 UniqueBizLoader 的生命周期
 */
internal class BizLoaderHolder : ResourceInterceptor {
	/**
	 * Concurrent map seeded once, so later changes in the offline cache reach this page only
	 * through register.
	 */
	private val loaderMap: MutableMap<String, UniqueBizLoader> = ConcurrentHashMap(
		HbWebFacade.getOfflineCache()?.getBizLoaders() ?: emptyMap()
	)
	private val released = AtomicBoolean(false)

	override fun interceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
		val uri = request?.url ?: return null
		if (released.get()) return null
		val pathSegments = uri.pathSegments
		if (pathSegments.isEmpty()) return null

		try {
			val bizName = pathSegments[0]
			return loaderMap[bizName]?.loader?.interceptRequest(view, request)
		} catch (e: Exception) {
			return null
		}
	}

	/**
	 * Copies env, version and deployVersion for each business into a new map, giving callers a
	 * point-in-time view that later register calls do not change.
	 */
	fun snapshot(): HashMap<String, Triple<String?, String?, String?>> {
		return HashMap<String, Triple<String?, String?, String?>>().apply indices@{
			loaderMap.entries.forEach {
				this[it.key] = Triple(it.value.env, it.value.version, it.value.deployVersion)
			}
		}
	}

	fun register(biz: String) {
		if (released.get()) return
		// 首先销毁老请求
		unregister(biz)
		// Unregister runs first, so the old version's memory cache is freed even when the offline
		// cache no longer has a loader for this business.
		val bizVersionLoader = HbWebFacade.getOfflineCache()?.getBizLoaders()?.get(biz) ?: return
		loaderMap[biz] = bizVersionLoader
	}

	fun unregister(biz: String) {
		if (released.get()) return
		val bizVersionLoader = loaderMap.remove(biz)
		if (bizVersionLoader != null) WebViewMemoryCacheHolder.release(biz, bizVersionLoader.version ?: "")
	}


	fun getVersion(bizName: String) = loaderMap[bizName]?.version

	fun getBizDir(bizName: String) = loaderMap[bizName]?.deployVersion


	/**
	 * 释放 WebView 实例内 Loader 数据
	 */
	fun release() {
		// compareAndSet lets only the first call do the cleanup; later calls return at once.
		if (released.compareAndSet(false, true)) {
			try {
				val iterator = loaderMap.entries.iterator()
				while (iterator.hasNext()) {
					val (bizName, bizVersionLoader) = iterator.next()
					val version = bizVersionLoader.version ?: ""
					val currentActiveVersion = HbWebFacade.getOfflineCache()?.getCurrentVersion(bizName)
					// 如果当前持有 Loader 的版本与离线包的版本不一致的时候（更新了离线包），移除缓存
					if (!TextUtils.equals(version, currentActiveVersion)) {
						WebViewMemoryCacheHolder.release(bizName, version)
					}
					// Each entry is removed through the iterator, so the map is empty after
					// release.
					iterator.remove()
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

}
