/*
 * A single-method listener that reports an Int error code and a message string.
 */
package com.cytavel.user.service.services.auth

interface ResultListener {
    fun onResult(errorCode: Int, errorMsg: String)
}
