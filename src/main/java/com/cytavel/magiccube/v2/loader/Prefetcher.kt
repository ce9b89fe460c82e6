/*
 * Runs a prefetch request through a lazily created MagicCubePreloader bound to the application
 * context. It logs the elapsed time and the result, then reports to the optional callback on the
 * main thread. Success is reported as a Response with the success status code and no data. Failure
 * forwards the loader's own code and message.
 */
package com.cytavel.magiccube.v2.loader

import android.content.Context
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.log.logDebug

/**
 * 预加载服务
 */
class Prefetcher(context: Context) : PreloadRunner {
    private val loader: MagicCubePreloader by lazy {
        MagicCubePreloader(context.applicationContext)
    }

    override fun execute(request: PrefetchRequest, callback: LoaderCallback?) {
        // Start time is taken before load so the logged cost covers the whole asynchronous load.
        val start = System.currentTimeMillis()
        loader.load(request) { result ->
            logDebug("${request.url} 预加载结果 >> cost:${System.currentTimeMillis() - start} [${result.code} , ${result.msg}] ")
            CommonUtils.runOnMainThread {
                runSafely {
                    if (result.isSuccess) {
                        callback?.notifyResult(Response(
                            com.cytavel.magiccube.parser.code.StatusCodes.successCode(), "",
                            null))
                    } else {
                        callback?.notifyError(result.code, result.msg)
                    }
                }
            }
        }
    }

}
