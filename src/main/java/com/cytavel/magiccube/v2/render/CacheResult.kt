/*
 * Mutable holder for a status, a message, a payload and its CacheRequest.
 */
package com.cytavel.magiccube.v2.render

import com.cytavel.magiccube.parser.core.ErrorCodes

/**
 * 结果
 */
class CacheResult<T> {
    /** 状态码 */
    var status = ErrorCodes.StatusCodes.defaultCode()
    /** 提示信息 */
    var message = ""
    var data: T? = null
    var request: CacheRequest? = null

    /**
     * Needs the default status and non-null data. Default status with null data is false.
     */
    val isSuccess get() = status == ErrorCodes.StatusCodes.defaultCode() && data != null
}
