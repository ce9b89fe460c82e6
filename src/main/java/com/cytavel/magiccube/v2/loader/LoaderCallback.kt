/*
 * Receives a preload outcome: a Response, or an error code and message.
 */
package com.cytavel.magiccube.v2.loader

interface LoaderCallback {
    fun notifyResult(result: Response<Any>)
    fun notifyError(errCode: Int, errMsg: String)
}
