/*
 * Mutable holder for the config part of an HTTP template result. HttpTemplateResult reads module,
 * showLoading and autoRefresh from it.
 */
package com.cytavel.magiccube.v2.template.result

class HttpConfigTemplateResult {
    /**
     * An untyped map; keys and values are not checked here.
     */
    var params: Map<*, *>? = null
    var successTemplate: String? = null
    var syncDataTemplate: HashMap<String, Any>? = null
    /**
     * 指定加载的 module 名
     */
    var module: String? = null
    /**
     * 是否自动刷新页面
     */
    var autoRefresh = false
    /**
     * 显示加载框
     */
    var showLoading: String? = null
    /**
     * 执行 module 成功后的提示语
     */
    var successToast: String? = null
    /**
     * 执行 module 失败后的提示语
     */
    var failToast: String? = null
    var refreshTemplate: String? = null
    var loadingTemplate: String? = null
    var extraTemplate: String? = null

    /**
     * Prints successTemplate's text under the hasSuccessTemplate label. It leaves out params and
     * the refresh, loading and extra templates.
     */
    override fun toString(): String {
        return "HttpConfigTemplateResult(hasSuccessTemplate=$successTemplate, syncDataTemplate=$syncDataTemplate, aModule=$module, autoRefresh=$autoRefresh, showLoading=$showLoading, sToast=$successToast, fToast=$failToast)"
    }
}
