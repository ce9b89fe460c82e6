/*
 * Wraps one result with its code and message. The factory builds untyped Response<Any> values that
 * carry only a code and a message.
 */
package com.cytavel.ads.loader

/**
 * Code 0 means success; empty() and error() both leave data null.
 */
class Response<T>(val code: Int, val msg: String, val data: T?) {

    /**
     * This is a named companion, so Java calls it as Response.ResponseFactory.
     */
    companion object ResponseFactory {
        fun empty(): Response<Any> {
            return Response(0, "", null)
        }

        fun error(code: Int, msg: String): Response<Any> {
            return Response(code, msg, null)
        }
    }

    /**
     * Only code 0 counts as success, so empty() succeeds and any other code fails.
     */
    fun isSuccess(): Boolean {
        return code == 0
    }
}
