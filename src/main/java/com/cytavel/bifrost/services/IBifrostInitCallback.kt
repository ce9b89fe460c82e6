/*
 * Declares a listener told whether initialization succeeded, plus a message.
 */
package com.cytavel.bifrost.services

interface IBifrostInitCallback {
    fun initFinish(success: Boolean, message: String)
}
