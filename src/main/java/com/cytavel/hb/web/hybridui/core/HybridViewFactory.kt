package com.cytavel.hb.web.hybridui.core

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle

/**
 * 处理添加进来的 HybridView
 */
public interface HybridViewFactory {

    /**
     * Type string identifying which views this factory builds; EventModel carries a viewType
     * alongside viewId.
     */
    public fun getViewType(): String

    /**
     * 创建 HybridView 的实例
     *
     * @return HybridView的实例
     */
    public fun createView(context: Context, lifecycle: Lifecycle, id: String): View?

    /**
     * Optional hook with an empty default; both view and viewId may be null.
     */
    public fun bindView(view: View?, viewId: String?) {
    }

    /**
     * 处理自定义Api的调用
     * @param content 字符串内容参数
     * @param callback 回调函数
     */
    public fun handleMessage(content: String, callback: ResultCallback)

    /**
     * 释放当前对象
     */
    public fun destroy()

    /**
     * 结果回调接口
     */
    public fun interface ResultCallback {
        // The result may be null; the bridge ignores a null result.
        public fun onResult(result: NativeViewUpdateResult?)
    }
}
