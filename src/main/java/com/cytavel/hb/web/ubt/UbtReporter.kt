/*
 * Sends scene-tagged tracking points to an optional listener. reportScene and reportWithTraceId
 * copy the caller's map, add the realm_v and scene keys (and traceId for the latter), and pass the
 * result to reportPoint under one fixed point id. reportPoint adds url and, when it resolves,
 * pkgName to a further copy and calls the listener. On the main thread the call is handed to
 * HbWebFacade's executor, and nothing is sent if that executor is null; on other threads it runs
 * inline. With a null listener no point is delivered.
 */
package com.cytavel.hb.web.ubt

import android.os.Looper
import android.text.TextUtils
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.PkgNameResolver

class UbtReporter (private val listener: PointIdEventListener?) {

    private fun isMainThread(): Boolean {
        return Thread.currentThread() == Looper.getMainLooper().thread
    }


    fun reportScene(
        scene: UbtScene,
        businessInfo: HashMap<String, String> = HashMap(),
        url: String? = null
    ) {
       reportPoint(
           pointId = "apm_realm_offline",
           businessInfo = HashMap(businessInfo).addCommonParams(scene),
           url = url
       )
    }

    fun reportWithTraceId(
        traceId: String,
        scene: UbtScene,
        businessInfo: HashMap<String, String> = HashMap(),
        url: String? = null
    ) {
        val params =  HashMap(businessInfo).addCommonParams(scene).apply {
            // traceId is written after the common params, so it replaces any traceId key the
            // caller passed in businessInfo.
            this["traceId"] = traceId
        }
        reportPoint(
            pointId = "apm_realm_offline",
            businessInfo = params,
            url = url
        )
    }

    /**
     * Mutates and returns its receiver, which is why callers pass a fresh HashMap copy; any
     * realm_v or scene entry in businessInfo is overwritten.
     */
    private fun HashMap<String, String>.addCommonParams(scene: UbtScene):HashMap<String, String> {
        this["realm_v"] = HbWebFacade.getVersion()
        this["scene"] =  scene.name
        return this
    }
    private fun HashMap<String, String>.addUrlParams(url : String?) :HashMap<String, String> {
        return this.apply {
            if (url != null ) {
                this["url"] = url
                // A pkgName supplied by the caller wins over one derived from the url, and an
                // empty resolved name adds no key.
                if (!containsKey("pkgName")) {
                    val pkgName = PkgNameResolver.resolve(url)
                    if(!TextUtils.isEmpty(pkgName)){
                        this["pkgName"] = pkgName!!
                    }
                }
            }
        }
    }

    fun reportPoint(pointId: String , businessInfo: HashMap<String, String> = HashMap(), url: String? = null){
        if(listener == null){
            return
        }
        // The map is copied when the runnable runs, not when reportPoint is called, so later
        // changes to businessInfo before an executor runs it are picked up.
        val runnable = Runnable{
            listener.onPointIdEvent(pointId, "oho", HashMap(businessInfo).addUrlParams(url))
        }
        // 判断运行线程，避免异步线程主线程问题
        if (isMainThread()) {
            HbWebFacade.getExecutor()?.execute(runnable)
        } else {
            runnable.run()
        }
    }

}
