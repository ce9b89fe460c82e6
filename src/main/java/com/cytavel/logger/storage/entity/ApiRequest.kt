package com.cytavel.logger.storage.entity

/**
 * api网络请求
 */
class ApiRequest {
    //请求开始时间
    var start = ""
    //请求结束时间
    var end = ""
    //请求时长
    var duration :Long= 0L
    //请求地址
    var action = ""
    //请求网络
    var network = ""
    //请求状态，失败：failed,成功：ok
    var state = STATE_SUCCESS
    //请求参数
    var body = ""
    //失败原因
    var errorMSg = ""
    /**
     * state holds one of these two strings; a new request starts as STATE_SUCCESS until it is
     * marked failed.
     */
    companion object{
        const val STATE_SUCCESS = "ok"
        const val STATE_FAILED = "failed"
    }
}
