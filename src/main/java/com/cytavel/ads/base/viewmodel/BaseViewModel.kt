/*
 * Runs view-model work in coroutines: launchUI starts a block in viewModelScope and sends any
 * thrown error to an optional handler, or logs it when there is none. quickLaunch builds an
 * Execute whose setters store callbacks that request then uses, passing the block's response to
 * handleResponse. onStart and onException are read when request is called, but onSuccess and
 * onError are read only after the block returns.
 */
package com.cytavel.ads.base.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.ads.base.IMvmView
import com.cytavel.ads.ext.logError
import com.cytavel.ads.ext.logInfo
import com.cytavel.networking.http.core.HiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel(), IMvmView {

    /**
     * Because the catch takes Throwable, a cancellation of viewModelScope while block is suspended
     * also reaches the handler or the log.
     */
    fun launchUI(
        block: suspend CoroutineScope.() -> Unit,
        onException: ((Throwable) -> Unit)? = null
    ): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: Throwable) {
            e.printStackTrace()
            // without a handler the failure is only logged
            if (onException == null) {
                logError(e.toString())
            } else {
                onException.invoke(e)
            }
        }
    }


    fun <R> quickLaunch(block: Execute<R>.() -> Unit) {
        Execute<R>().block()
    }

    private fun String.log() = logInfo(this)

    inner class Execute<R> {
        private var onStart: (() -> Unit)? = null
        private var onSuccess: ((R) -> Unit)? = null
        private var onError: ((code: Int, message: String) -> Unit)? = null
        private var onException: ((Throwable) -> Unit)? = null

        fun setOnStart(block: () -> Unit) {
            onStart = block
        }

        fun setOnSuccess(block: (R) -> Unit) {
            onSuccess = block
        }

        fun setOnError(block: (code: Int, message: String) -> Unit) {
            onError = block
        }

        fun setOnException(block: (Throwable) -> Unit) {
            onException = block
        }

        // onStart runs on the caller's thread before the coroutine starts. A null response from
        // block becomes onError with code -1, while an exception thrown inside block skips onError
        // and goes to onException.
        fun request(block: suspend CoroutineScope.() -> HiResponse<R>?) {
            onStart?.invoke()
            launchUI({
                handleResponse(block(), onSuccess, onError)
            }, onException)
        }
    }

}
