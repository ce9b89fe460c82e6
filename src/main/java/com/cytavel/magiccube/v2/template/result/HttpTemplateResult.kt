/*
 * Pairs request params with their config and derives action, module name, loading text and the
 * auto-refresh flag. Missing values are treated as empty or false.
 */
package com.cytavel.magiccube.v2.template.result

class HttpTemplateResult {
    var params: HashMap<String, Any>? = null
    var config: HttpConfigTemplateResult? = null

    /**
     * A missing or non-string action gives "".
     */
    val action: String get() = params?.get("action") as? String ?: ""
    val moduleName: String get() = config?.module ?: ""
    val loadingText: String? get() = config?.showLoading
    val isAutoRefresh: Boolean get() = config?.autoRefresh ?: false

    /**
     * For example, action "submit" with a null config gives moduleName "", so the result is
     * invalid.
     */
    fun isValid(): Boolean = action.isNotEmpty() && moduleName.isNotEmpty()

    override fun toString(): String {
        return "HttpTemplateResult(params=$params, config=$config)"
    }
}
