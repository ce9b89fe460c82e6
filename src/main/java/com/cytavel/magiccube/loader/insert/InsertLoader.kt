/*
 * Loads an insert dialog for a DialogParams and reports the outcome to an optional
 * InsertLoadListener. If showOnLoad is set and the activity resolved from the context is alive,
 * load first runs a prefetch request through a tracker from CubeManager and shows the dialog on
 * the main thread once a result arrives. Otherwise it goes straight to show on the main thread.
 * show builds a MagicBoxLayout and a CubeConfig that routes all listener roles to one
 * InsertDelegate, then loads the view. On the first success it wraps the view in an
 * InsertDialogController and passes that to both the delegate and the listener. Reported outcomes
 * call onLoadStart right after onLoaded or onLoadError.
 */
package com.cytavel.magiccube.loader.insert

import android.app.Activity
import com.cytavel.magiccube.parser.core.ErrorCodes
import android.content.Context
import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.LoadCallback
import com.cytavel.magiccube.v2.config.CubeConfig
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.loader.LoaderCallback
import com.cytavel.magiccube.v2.loader.PrefetchRequest
import com.cytavel.magiccube.v2.loader.Response
import com.cytavel.magiccube.v2.log.debug
import com.cytavel.magiccube.widget.MagicBoxLayout

class InsertLoader(context: Context, private val listener: InsertLoadListener? = null) : InsertLoadable {

    /**
     * Resolved from the context once, on first access; the result may be null, and every later
     * access reuses it.
     */
    private val activity: Activity? by lazy { ActivityUtils.findActivity(context) }

    override fun load(params: DialogParams) {
        // A delegated property cannot be smart-cast, so it is copied to a local before the null
        // check.
        val activity = this.activity
        if (params.showOnLoad && null != activity && ActivityUtils.isAlive(activity)) {
            val executor = CubeManager.createTracker(activity)
            // A null tag becomes an empty URL, and the extras are sent as request headers.
            val request = PrefetchRequest.Builder().setUrl(params.tag ?: "").setHeaders(params.extras).build()
            executor.execute(request, object : LoaderCallback {
                override fun notifyResult(response: Response<Any>) {
                    // The response content is not used; the prefetch only decides when the dialog
                    // is shown, and view building is posted to the main thread.
                    CommonUtils.runOnMainThread {
                        runSafely { show(params) }
                    }
                }

                override fun notifyError(code: Int, msg: String) {
                    // A prefetch error is reported to the listener and no dialog is shown.
                    runSafely {
                        listener?.onLoadError(code, msg)
                        listener?.onLoadStart()
                    }
                }
            })
        } else {
            // Reached when showOnLoad is false or the activity is missing or dead; show reports
            // the null-activity case itself.
            CommonUtils.runOnMainThread {
                runSafely { show(params) }
            }
        }
    }

    private fun show(params: DialogParams) {
        val activity = this.activity
        if (null == activity) {
            runSafely {
                listener?.onLoadError(ErrorCodes.StatusCodes.missingActivityCode(), "必须传递Activity!")
                listener?.onLoadStart()
            }
            return
        }

        val cubeView = MagicBoxLayout(activity)
        // One delegate fills every listener role so that it can later receive the dialog
        // controller through setInsert.
        val innerListener = InsertDelegate(params)
        val config = CubeConfig.Builder().apply {
            withEventListener(innerListener)
            withExposureListener(innerListener)
            withDataListener(innerListener)
            withErrorListener(innerListener)
            pageListener = innerListener
        }.build()

        cubeView.loadWithListener(params.tag, params.extras, config, object :
            LoadCallback {
                // Set only by onSuccess, so repeated successes and any failure after a success are
                // ignored; failures before a success leave it false, so a later success is still
                // delivered.
                private var calledFlag = false
                override fun onSuccess() {
                    // If the activity has died in the meantime, the result is dropped without any
                    // listener call.
                    if (!ActivityUtils.isAlive(activity)) return

                    if (calledFlag) {
                        return
                    }
                    calledFlag = true

                    val dialogController = InsertDialogController(cubeView, params)
                    innerListener.setInsert(dialogController)

                    listener?.onLoaded(dialogController)
                    listener?.onLoadStart()
                    debug("WKInsertLoader load success! [${params.tag}]")
                }

                override fun onFailure(code: Int, msg: String?) {
                    if (!ActivityUtils.isAlive(activity)) return

                    if (calledFlag) {
                        return
                    }

                    listener?.onLoadError(code, msg)
                    listener?.onLoadStart()
                    debug("WKInsertLoader load failed! [${code}, ${msg}, ${params.tag}]")
                }
            }, null
        )
    }
}
