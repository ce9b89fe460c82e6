/*
 * Mutable adapter state snapshot that defaults to unavailable, not discovering, and error code
 * 10000.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleStateData (
    /**
     * 是否可用
     */
    var available: Boolean? = false,
    /**
     * 是否处于搜寻状态
     */
    var discovering: Boolean? = false,
    /**
     * 错误码
     */

    var errCode: Int? = 10000
)
