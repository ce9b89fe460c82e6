/*
 * Delivers a result string on success, or an error code and message.
 */
package com.cytavel.allpay.paycomponent.callback

interface ResultListener {

    fun onSuccess(result: String)

    fun onFailed(errCode: Int, errMsg: String)

}
