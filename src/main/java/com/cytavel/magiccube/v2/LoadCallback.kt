/*
 * The message may be null; the code is always given.
 */
package com.cytavel.magiccube.v2

/** Told once a card is shown (onSuccess) or could not be (onFailure with a code from ErrorCodes). */
interface LoadCallback {
    fun onSuccess()

    fun onFailure(code: Int, msg: String?)
}
