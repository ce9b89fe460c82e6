/*
 * Hands out QuickJS contexts: a non-Activity owner receives the global context from
 * QuickJsManager, while an Activity owner gets a new context per call, remembered in a map under
 * its hash code string. releaseContext closes one remembered context, and release, called as a
 * ContextLifecycle when the owner ends, closes all that remain.
 */
package com.cytavel.magiccube.c

import android.app.Activity
import android.content.Context
import com.cytavel.magiccube.v2.js.QuickJsManager
import com.cytavel.magiccube.v2.log.debug
import com.quickjs.JSContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Description : 实现js的局部上下文与全局上下文
 */
class JsContextManager constructor(private val context: Context) : ContextLifecycle, JsContextProvider {
    private val contexts: ConcurrentHashMap<String, JSContext> = ConcurrentHashMap<String, JSContext>()

    override fun acquireContext(): JSContext {
        if (context !is Activity) {
            return QuickJsManager.getInstance().getGlobalContext()
        }

        synchronized(contexts) {
            val currentTimeMillis = System.currentTimeMillis()
            val e = QuickJsManager.createJsContext()
            // releaseContext recomputes this hash-code key to find and remove the context.
            contexts.put(e.hashCode().toString(), e)
            return e
        }
    }

    override fun releaseContext(jsContext: JSContext) {
        // Returns early when the context is released; the global context is never closed here.
        if (jsContext.isReleased()) {
            return
        }
        if (jsContext === QuickJsManager.getInstance().getGlobalContext()) {
            return
        }
        val context: JSContext? = contexts.remove(jsContext.hashCode().toString())
        // Contexts this manager did not create, or already removed, are left open.
        if (context == null) {
            return
        }
        context.close()
    }

    override fun release() {
        synchronized(contexts) {
            try {
                for ((_, value) in contexts) {
                    value.close()
                }
                debug("页面关闭有 " + contexts.size + " 个 JSContext 被释放！")
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                // Clearing in finally drops every entry even if one close throws partway.
                contexts.clear()
            }
        }
    }

    override fun onPauseChanged(resumed: Boolean) {
    }

    override fun onStopChanged(started: Boolean) {
    }

    companion object {
        const val CONTEXT_TAG: String = "jsContext" + "_" + "WKJSContextManagerV2"
    }
}
