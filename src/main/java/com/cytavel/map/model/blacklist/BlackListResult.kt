package com.cytavel.map.model.blacklist

import com.cytavel.map.model.base.HLLBSErrorInfo

/**
 * 黑名单查询出参
 */
class BlackListResult {

    /**
     * 当前的请求参数
     */
    var params: BlackListParams? = null

    /**
     * 黑名单列表
     */
    var blackList: List<BlackListItem> = arrayListOf()

    /**
     * 当前token
     */
    var token: String? = null

    /**
     * 错误信息
     */
    var errorInfo: HLLBSErrorInfo = HLLBSErrorInfo()
}
