/*
 * Obtains a NavigationHandler for sharing on first use and reuses it, turning its success and
 * failure callbacks into one callback with a boolean flag; release resets and drops the handler.
 */
package com.cytavel.magiccube.c

import android.app.Activity
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.config.CubeConstants
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.config.NavigationHandler

/**
 * Description : WKShareHelper
 */
class ShareHelper : ContextLifecycle {

    private var shareDialog: NavigationHandler?= null

    fun share(activity: Activity,
              shareInfo: CubeConstants,
              callback: (data:String, success:Boolean) -> Unit) {
        // The handler built for the first Activity is kept for later calls, even with a different
        // Activity.
        shareDialog = shareDialog ?: CubeManager.getNavigationHandler(activity)
        // runCatching discards any exception from navigate, in which case callback may never run.
        shareDialog?.runCatching {
            navigate(activity, shareInfo,{
                callback.invoke(it, true)
            },{
                callback.invoke(it, false)
            })
        }
    }


    override fun release() {
        runSafely {
            shareDialog?.reset()
        }
        shareDialog = null
    }

    override fun onPauseChanged(resumed: Boolean) {
    }

    override fun onStopChanged(started: Boolean) {
    }

    companion object {
        const val TAG: String = "share" + "_" + "WKShareHelper"
    }
}
