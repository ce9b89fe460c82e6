package com.cytavel.map.model.blacklist

/**
 * 黑名单查询入参
 */
class BlackListParams {
    /**
     * 业务调用方的key
     */
    var appKey: String = ""

    /**
     * SDK功能code
     */
    var method: String = ""

    /**
     * SDK业务标识
     */
    var businessIdentifier: String = ""

    /**
     * 当前调用版本
     */
    var version: String = ""

    /**
     * 额外信息
     */
    var extra: String = ""
}
