package com.cytavel.magiccube.v2.loader

/**
 * 数据结果包装
 */
class Response<T>(val code: Int, val msg: String, val data: T?) {

    /**
     * 请求是否成功
     */
    val isSuccess: Boolean = code == 0
}
