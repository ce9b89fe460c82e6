/*
 * Decides where each WebView resource request is answered. It tries, in order, the external
 * loaders, the image cache, the page's own loader and finally the shared offline cache for
 * installed businesses. A performance record is started for each request. Every exit either
 * records which source succeeded or, through reportFallback, drops that record and reports a
 * normal load, returning null so the browser fetches the resource itself. The external loader list
 * is built lazily on the first request.
 */
package com.cytavel.hb.web.offline.loader

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.HbBizInstallStatus
import com.cytavel.hb.web.offline.LoaderProvider
import com.cytavel.hb.web.offline.OfflineConfig
import com.cytavel.hb.web.offline.tracking.OfflineTracker
import com.cytavel.hb.web.performance.getWebPerformance
import com.cytavel.hb.web.util.SevenDayWindow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 离线资源加载器实现
 *
 * 用于进行离线包资源的拦截加载
 *
 */
internal class WebResourceLoaderImpl(
	private val offlineModule: OfflineConfig?
) : ResourceInterceptor {
	private var multipleLoader: MultipleResourceLoader? = null
	val tag = "HbWebResourceLoaderImpl"

	/**
	 * Flips to false on the first request, so the MultipleResourceLoader is created only once per
	 * instance.
	 */
	private val needsInit = AtomicBoolean(true)


	override fun interceptRequest(
		view: WebView?, request: WebResourceRequest?
	): WebResourceResponse? {
		val uri = request?.url ?: return null

		// 若离线模块数据为空，则不可离线加载
		offlineModule ?: return null

		view?.context?.let { SevenDayWindow.startTracking(it) }

		// The start time is used only for the durations in the debug logs.
		val start = System.currentTimeMillis()

		// Performance 追踪：记录请求加载开始的时间
		val requestId = view?.getWebPerformance()?.startRecord(uri.toString())

		if (needsInit.compareAndSet(true, false)) {
			multipleLoader = MultipleResourceLoader(offlineModule.loaders)
		}

		// 是否使用外部实现加载
		val webResourceResponse = multipleLoader?.loadFromExtras(requestId, view, request)
		if (webResourceResponse != null) {
			FileLogger.debug(tag, "load [${System.currentTimeMillis() - start}ms] from extra loader: $uri")
			notifyLoaded(view, uri, webResourceResponse.mimeType)
			return webResourceResponse
		}

		// 是否是 HbWebView 图片协议
		val hbImageResponse = ImageLoader.loadImage(offlineModule, view, request)
		if (hbImageResponse != null) {
			FileLogger.debug(tag, "load[$uri]: from HbImageDownLoader")
			notifyLoaded(view, uri, hbImageResponse.mimeType)
			// Performance 追踪：记录资源加载成功
			view?.getWebPerformance()?.recordLoadSuccess(requestId,  "HbImageDownLoader")
			return hbImageResponse
		}

		// 是否匹配 allowLoadForCache
		if (offlineModule.urlFilter?.matchesHost(uri) == false) {
			FileLogger.warn(tag, "load allowLoadForCache[false]: $uri")
			reportFallback(requestId, view, uri)
			return null
		}

		// 路径片段获取
		val pathSegments = uri.pathSegments
		if (pathSegments.isEmpty()) {
			reportFallback(requestId, view, uri)
			return null
		}

		// WebView 自身持有的 Loader
		if (view is LoaderProvider) {
			val holderResponse = view.loader.interceptRequest(view, request)
			if (holderResponse != null) {
				// Performance 追踪：记录资源加载成功
				view.getWebPerformance()?.recordLoadSuccess(requestId, "HbWebResourceLoaderHolder")
				notifyLoaded(view, uri, holderResponse.mimeType)
			} else {
				reportFallback(requestId, view, uri)
			}
			return holderResponse
		}

		try {
			// As in BizLoaderHolder, the first path segment names the business.
			val bizName = pathSegments[0]
			val bizManager = HbWebFacade.getOfflineCache()
			val status = bizManager?.getInstallStatus(bizName)
			// Any other status, including null when there is no offline cache, falls back to the
			// browser.
			if (status == HbBizInstallStatus.BIZ_INSTALL_COMPLETED) {
				// 离线加载逻辑
				val loader = HbWebFacade.getOfflineCache()?.getLoaderFor(bizName)
				val loadFile = loader?.interceptRequest(view, request)
				if (loadFile == null) {
					reportFallback(requestId, view, uri)
				} else {
					FileLogger.debug(tag, "load[$uri] \n[${System.currentTimeMillis() - start}ms]: from offline")
					// Performance 追踪：记录资源加载成功
					view?.getWebPerformance()?.recordLoadSuccess(requestId, "HbWebOfflineModule")
					notifyLoaded(view, uri, loadFile.mimeType)
				}
				return loadFile
			} else {
				// 如果是离线包状态安装成功则从离线包中获取资源，否则加载文件
				FileLogger.warn(tag, "load[$uri] 无匹配的离线包资源，让浏览器加载")
				reportFallback(requestId, view, uri)
				return null
			}
		} catch (e: Exception) {
			FileLogger.error(tag, "load[$uri]: 发生异常 $e")
			reportFallback(requestId, view, uri)
			return null
		}
	}

	private fun notifyLoaded(view: WebView?, uri: Uri, mimeType: String) {
		OfflineTracker.onResourceLoadWithMime(view, uri, mimeType)
	}

	/**
	 * Drops the started record and still reports the load to OfflineTracker, without a MIME type.
	 */
	private fun reportFallback(requestId: String?, view: WebView?, uri: Uri) {
		view?.getWebPerformance()?.removeRecord(requestId)
		OfflineTracker.onResourceLoad(view, uri)
	}
}
