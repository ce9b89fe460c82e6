/*
 * Gives DataCallback implementations default error and completion handling against the context: a
 * CancelableView has its loading indicator hidden, and on error the message is also shown as a
 * toast. Both steps are skipped once the subclass's isReady reports the owner destroyed.
 */
package com.cytavel.bundlelibrary.business.request

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.common.CancelableView
import com.cytavel.bundlelibrary.util.DeviceUtil
import com.cytavel.net.contract.DataCallback

abstract class ContextCallback<Result>(val context: Context): DataCallback<Result> {
    override fun onError(code: Int, message: String?) = runIfAlive {
        if (context is CancelableView){
            context.hideLoading()
        }
        DeviceUtil.showToast(context, message)
    }

    override fun complete() = runIfAlive {
        if (context is CancelableView){
            context.hideLoading()
        }
    }

    // isReady() reports a destroyed owner, so the block only runs while it is still alive
    private inline fun runIfAlive(block: () -> Unit) {
        if (!isReady()) {
            block()
        }
    }
}
