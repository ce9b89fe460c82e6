/*
 * Mutable holder of optional handlers and two flags. RequestBuilder writes it, and the request
 * callbacks, RequestCommand and the execute functions read it.
 */
package com.cytavel.bundlelibrary.business.request

import androidx.lifecycle.Lifecycle

class EasyCallback<Result> {

    var checkedCallback: ((Result)->Unit)? = null

    var uncheckedCallback: ((Result)->Unit)? = null

    var errorCallback: ((Int?,String?)->Unit)? = null

    var notLoginCallback: (()->Unit)? = null

    var finishCallback: (()->Unit)? = null

    var startCallback: (()->Unit)? = null

    var lifecycle: Lifecycle? = null

    var checkData = true
    var autoExecute = true
}
