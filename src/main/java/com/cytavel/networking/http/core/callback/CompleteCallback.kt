/*
 * Callback interface whose single method, onComplete, takes no arguments.
 */
package com.cytavel.networking.http.core.callback

interface CompleteCallback : BaseCallback {

    fun onComplete()
}
