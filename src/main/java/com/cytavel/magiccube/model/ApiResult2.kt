package com.cytavel.magiccube.model

import com.cytavel.magiccube.parser.core.ErrorCodes

class ApiResult2<T>(val code: Int, val msg: String, val data: T?) {
    /**
     * Computed once at construction from code, so it does not change later.
     */
    val isSuccess: Boolean = code == ErrorCodes.StatusCodes.successCode()

    companion object Factory {
        fun <T> success(data: T): ApiResult2<T> {
            return ApiResult2(ErrorCodes.StatusCodes.successCode(), "", data)
        }
        // An error result always has null data.
        fun <T: Any> error(code: Int, msg: String): ApiResult2<T> {
            return ApiResult2(code, msg, null)
        }
    }
}
