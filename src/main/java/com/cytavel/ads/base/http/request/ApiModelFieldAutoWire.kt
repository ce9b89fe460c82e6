/*
 * Keeps one AutoWireImpl, built on the first init, and passes each request to it; calling autoWire
 * before init logs an error and leaves the request untouched.
 */
package com.cytavel.ads.base.http.request

import android.content.Context
import com.cytavel.ads.ext.AdLog

/**
 * 自动为Model填充字段，对于Action，App，Device等
 *
 */
internal object ApiModelFieldAutoWire {

    private var initialized = false

    private var autoWireImpl: AutoWireImpl? = null

    /**
     * 初始化方法
     */
    fun init(context: Context) {
        // Later init calls are ignored, so the Context from the first call is the one kept.
        if (initialized) return
        initialized = true
        autoWireImpl = AutoWireImpl(context)
    }

    /**
     * 对于开发者传递的比较通用的对象进行自动赋值
     */
    fun autoWire(apiModel: BaseRequest) {
        checkInitialized()
        autoWireImpl?.fillRequest(apiModel)
    }

    /**
     * 检查当前的是否过已经初始化
     */
    private fun checkInitialized() {
        if (!initialized) {
            AdLog.e("Ads", "必须在应用初始化时 调用init方法")
        }
    }
}
