/*
 * Error callback with a numeric code, a message, and optional extras that default to null.
 */
package com.cytavel.ads.base

import java.util.HashMap

interface AdExceptionListener {
    fun onException(code: Int, message: String, extras: HashMap<String, String>? = null)
}
