/*
 * Declares an executor contract: post takes a Runnable, and cancel takes no arguments.
 */
package com.cytavel.user.service

interface UserServiceExecutor {
    fun post(runnable: Runnable)
    fun cancel()
}
