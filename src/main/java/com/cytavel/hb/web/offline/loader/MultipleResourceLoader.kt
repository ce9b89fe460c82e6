/*
 * Collects external ExtraWebSourceLoader instances, both from the constructor and from the Router
 * service registry, and sorts them once by priority. Each request is then offered to them in that
 * order through loadFromExtras. The list cannot be changed after init.
 */
package com.cytavel.hb.web.offline.loader

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.cytavel.hb.web.ExtraWebSourceLoader
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.performance.getWebPerformance
import com.sankuai.waimai.router.Router
import java.util.Collections

internal class MultipleResourceLoader(extraLoaders: List<ExtraWebSourceLoader>?) :
	ResourceInterceptor {

	private val loaders: List<ExtraWebSourceLoader>

	/**
	 * Loader 设定优先级比较器
	 */
	class PriorityComparator : Comparator<ExtraWebSourceLoader> {
		override fun compare(o1: ExtraWebSourceLoader, o2: ExtraWebSourceLoader): Int {
			// Reversed comparison gives descending order: priorities 5 and 1 sort as 5, then 1.
			return o2.priority.compareTo(o1.priority)
		}
	}

	init {
		// 添加传入的 Loader 给 [MultipleResourceLoader]实例
		val loaderList = arrayListOf<ExtraWebSourceLoader>()
		if (extraLoaders != null) loaderList.addAll(extraLoaders)
		try {
			// 添加由 Router 服务获取的 Loader 给 [MultipleResourceLoader]实例
			val rs = Router.getAllServices(
				ExtraWebSourceLoader::class.java
			)
			if (rs != null && rs.isNotEmpty()) loaderList.addAll(rs)
		} catch (e: Exception) {
			e.printStackTrace()
		}

		// 对优先级进行排序
		if (loaderList.size > 1) loaderList.sortWith(PriorityComparator())
		loaders = Collections.unmodifiableList(loaderList)
	}

	/**
	 * Returns the first non-null response in priority order, and later loaders are not asked;
	 * returns null when none answers.
	 */
	fun loadFromExtras(requestId: String?, view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
		for (loader in loaders) {
			val wr = loader.interceptRequest(view, request)
			if (wr != null) {
				val name =
					if (HbWebFacade.isOfflineEnabled()) loader::class.simpleName else "MultipleImpl" // release 包直接显示为 Multiple Impl，不显示具体类名
				view?.getWebPerformance()?.recordLoadSuccess(requestId, name)
				return wr
			}
		}
		return null
	}

	/**
	 * Always returns null; external loading goes only through loadFromExtras.
	 */
	override fun interceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
		return null
	}

}
