/*
 * Callers build results through ResultFactory.success or failure and branch on isSuccess.
 */
package com.cytavel.magiccube.model

import com.cytavel.magiccube.parser.core.ErrorCodes

/** The outcome of a preload step: a code (success or an ErrorCodes status), its message and its data. */
class ApiResult<T>(val code: Int, val msg: String, val data: T?) {
    /**
     * Computed once from code alone, so any result built with code 0 is a success whatever its msg
     * or data.
     */
    val isSuccess: Boolean = code == ErrorCodes.StatusCodes.successCode()

    companion object ResultFactory {
        fun <T> success(data: T?): ApiResult<T> {
            return ApiResult(ErrorCodes.StatusCodes.successCode(), "", data)
        }

        // An error result always has null data.
        fun <T> failure(code: Int, msg: String): ApiResult<T> {
            return ApiResult(code, msg, null)
        }
    }
}
