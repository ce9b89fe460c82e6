/*
 * Callback for load start, failure, success with a result, and close, with no show or click
 * events.
 */
package com.cytavel.ads.library_ads_base.core

interface ExposureCallback<T> {
    fun onStart()

    fun onFailure(code: Int, msg: String)

    fun onSuccess(result: AdResult<T>)

    fun onClose()
}
