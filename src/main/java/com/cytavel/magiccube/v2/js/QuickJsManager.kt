/*
 * Keeps one process-wide QuickJS runtime and a global context, both created lazily through a
 * synchronized singleton. Both the global context and each context from createJsContext get the
 * console plugin and a WukongBridge exposed as Wukong before use. executeScript and postToJsQueue
 * act on the global context, creating it on first call.
 */
package com.cytavel.magiccube.v2.js

import com.cytavel.magiccube.util.TextTools
import com.cytavel.magiccube.v2.js.bridges.global.WukongBridge
import com.cytavel.magiccube.v2.js.bridges.global.WukongConsolePlugin
import com.quickjs.JSObject
import com.quickjs.QuickJS
import com.quickjs.JSContext

class QuickJsManager {
    @get:JvmName("runtimeInstance")
    private val runtime: QuickJS by lazy { QuickJS.createRuntime() }

    // 存储全局Context
    private val globalContextLazy: Lazy<JSContext> = lazy {
        // Registration inside the initializer means the first getGlobalContext call already
        // returns a context carrying the bridges.
        runtime.createContext().also { registerBridges(it) }
    }

    // 获取runtime实例
    private fun getRuntime(): QuickJS = runtime

    // 获取全局Context
    fun getGlobalContext(): JSContext = globalContextLazy.value

    // 注册桥接函数
    fun registerBridges(jsContext: JSContext) {
        jsContext.addPlugin(WukongConsolePlugin())
        jsContext.addJavascriptInterface(WukongBridge(jsContext), "Wukong")
    }

    // 创建一个新的JSObject
    fun createJsObject(jsContext: JSContext): JSObject? =
        if (jsContext.isReleased()) null else JSObject(jsContext)

    // 执行脚本
    fun executeScript(script: String): JSObject {
        val fileName = TextTools.toFileName(script)
        // The reported script name is derived from the script text by TextTools, with a .js
        // suffix.
        return getGlobalContext().executeObjectScript(script, "${fileName}.js")
    }

    companion object {
        private val instanceLazy: Lazy<QuickJsManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QuickJsManager() }

        fun getInstance(): QuickJsManager = instanceLazy.value

        // 在全局Context的事件队列中执行
        fun postToJsQueue(runnable: Runnable) {
            getInstance().getGlobalContext().postEventQueue(runnable)
        }

        /**
         * 保证在每个JsContext下都运行的到Wukong对象
         */
        fun createJsContext(): JSContext {
            // Each call makes a separate context on the shared runtime, and nothing here keeps a
            // reference to it.
            val context = getInstance().getRuntime().createContext()
            getInstance().registerBridges(context)
            return context
        }
    }
}
