/*
 * Receiver of the execute DSL: it edits the request and writes each handler or flag straight into
 * the shared EasyCallback, so a later call replaces an earlier one.
 */
package com.cytavel.bundlelibrary.business.request

import androidx.lifecycle.Lifecycle
import com.cytavel.net.request.BaseRequest

class RequestBuilder<REQUEST:BaseRequest<RESULT>,RESULT>(val request: REQUEST, private val easyCallback: EasyCallback<RESULT>) {

    fun configure(init: REQUEST.() -> Unit) {
        request.apply(init)
    }

    /**
     * The setter copies the value into easyCallback; both start as true, so they stay equal even
     * when this is never set.
     */
    var checkData = true
        set(value) {
            field = value
            easyCallback.checkData = value
        }

    var autoExecute = true
        set(value) {
            field = value
            easyCallback.autoExecute = value
        }

    fun onCheckedResult(block: (RESULT)->Unit ) {
        easyCallback.checkedCallback = block
    }
    fun onUncheckedResult(block: (RESULT)->Unit ) {
        easyCallback.uncheckedCallback = block
    }


    fun onNotLogin(block: ()->Unit ) {
        easyCallback.notLoginCallback = block
    }


    fun onFinish(block: ()->Unit ) {
        easyCallback.finishCallback = block
    }
    fun onError(block: (Int?,String?)->Unit ) {
        easyCallback.errorCallback = block
    }
    fun onStart(block: ()->Unit ) {
        easyCallback.startCallback = block
    }

    fun bindLifecycle(block: ()->Lifecycle) {
        // The block runs once, right away, and isReady uses its lifecycle only when no presenter
        // is given.
        easyCallback.lifecycle = block()
    }

}
