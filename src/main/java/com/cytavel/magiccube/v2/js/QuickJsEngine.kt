/*
 * Wraps a single QuickJS runtime and context behind a process-wide singleton, and offers typed
 * script evaluation plus JS object and array creation in that context. The runtime is created only
 * when the context is first needed, and the context only on the first eval or new call. Every
 * script runs in the same context, so globals defined by one script are visible to later ones.
 */
package com.cytavel.magiccube.v2.js

import com.cytavel.magiccube.util.runSafely
import com.quickjs.JSArray
import com.quickjs.JSObject
import com.quickjs.QuickJS

class QuickJsEngine {
    /**
     * Kept as Lazy objects and not only as delegates, so that release can check isInitialized
     * instead of creating a runtime just to close it.
     */
    private val runtimeHolder = lazy { QuickJS.createRuntime() }
    private val jsRuntime by runtimeHolder
    private val contextHolder = lazy { jsRuntime.createContext() }
    private val jsContext by contextHolder

    fun release() {
        // 仅关闭已创建的 jsContext 和 jsRuntime
        if (contextHolder.isInitialized()) runSafely { jsContext.close() }
        // Closed after the context, because the context was created from this runtime.
        if (runtimeHolder.isInitialized()) runSafely { jsRuntime.close() }
    }

    fun newJsObject() = JSObject(jsContext)

    fun newJsArray() = JSArray(jsContext)

    fun evalToInt(script: String) = jsContext.executeIntegerScript(script, GLOBAL_FILE_NAME)

    fun evalToString(script: String): String = jsContext.executeStringScript(script, GLOBAL_FILE_NAME)

    fun evalToDouble(script: String) = jsContext.executeDoubleScript(script, GLOBAL_FILE_NAME)

    fun evalToObject(script: String): JSObject = jsContext.executeObjectScript(script, GLOBAL_FILE_NAME)

    fun evalToArray(script: String): JSArray = jsContext.executeArrayScript(script, GLOBAL_FILE_NAME)

    /**
     * A null or blank script is not run and yields Boolean false; for example, evalToAny("  ")
     * returns false, not null.
     */
    fun evalToAny(script: String?): Any? =
        if (script.isNullOrBlank()) false else jsContext.executeScript(script, GLOBAL_FILE_NAME)

    fun evalToBoolean(script: String?): Boolean =
        if (script.isNullOrBlank()) false else jsContext.executeBooleanScript(script, GLOBAL_FILE_NAME)

    companion object {
        // Passed as the script name on every execute call.
        private const val GLOBAL_FILE_NAME = "global.js"

        // SYNCHRONIZED, so threads that call getInstance at the same moment for the first time
        // still get one shared instance.
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QuickJsEngine() }
        fun getInstance(): QuickJsEngine {
            return instanceHolder.value
        }
    }
}
