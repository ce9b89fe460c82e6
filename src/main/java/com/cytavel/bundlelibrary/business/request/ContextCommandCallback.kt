/*
 * Keeps ContextCallback's default error and completion handling and adds the not-logged-in path.
 * execute shows a login-required error on an ErrorView and starts LoginNavigator with this
 * callback as its NotLoginListener. redirectToLogin opens the login screen. Every handler does
 * nothing once isReady reports the owner destroyed.
 */
package com.cytavel.bundlelibrary.business.request

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.command.ApiCallback
import com.cytavel.bundlelibrary.business.presenter.login.listener.NotLoginListener
import com.cytavel.bundlelibrary.business.presenter.login.LoginNavigator
import com.cytavel.bundlelibrary.business.presenter.common.CancelableView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView
import com.cytavel.bundlelibrary.util.DeviceUtil

abstract class ContextCommandCallback<Result>(val context: Context): ApiCallback<Result>, NotLoginListener {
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

    override fun execute() = runIfAlive {
        if (context is ErrorView) {
            context.showError(context.getString(R.string.user_not_login))
        }
        LoginNavigator(context, this).navigate()
    }

    override fun redirectToLogin() = runIfAlive {
        if (context is CancelableView){
            context.hideLoading()
        }
        val intent = Intent()
        // The login activity is named by a string, so it is resolved only at run time, and
        // startActivity throws if no such activity is installed.
        intent.setClassName(context,"com.cytavel.userbundle.business.login.LoginActivity")
        intent.putExtra("isFromTokenInValid", true)
        // CLEAR_TASK works only together with NEW_TASK; the two empty the current task, so the
        // login screen becomes its root.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    // isReady() reports a destroyed owner, so the block only runs while it is still alive
    private inline fun runIfAlive(block: () -> Unit) {
        if (!isReady()) {
            block()
        }
    }
}
