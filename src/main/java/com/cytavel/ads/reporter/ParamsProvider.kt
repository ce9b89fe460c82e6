/*
 * Declares one method that returns string key-value pairs for reporting.
 */
package com.cytavel.ads.reporter

interface ParamsProvider {

    /**
     * 获取需要上报的埋点参数
     */
    fun getParams(): Map<String, String>
}
