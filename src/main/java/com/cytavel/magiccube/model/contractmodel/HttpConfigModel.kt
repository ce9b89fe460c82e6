/*
 * Stores HTTP configuration as written in a contract and converts it, through a ModelBinder, into
 * an HttpConfigTemplateResult. The companion build resolves most string fields through the
 * binder's toValue and copies a few template fields across unresolved.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.template.result.HttpConfigTemplateResult

open class HttpConfigModel {
    var node: Any? = null
    var module: String? = null
    var autoRefresh: String? = null
    var showLoading: String? = null
    var succJudge: String? = null //成功判断
    var succToast: String? = null //成功提示
    var failToast: String? = null //失败提示
    var syncDatas: HashMap<String, Any>? = null
    var templateKey: String? = null //模板
    var actionKey: String? = null

    /**
     * The named companion lets callers write HttpConfigModel.build(...) directly on the class.
     */
    companion object HttpConfigConverter {
        /**
         * A null model yields a default result rather than null, so callers need no null check.
         * autoRefresh is assigned only when the binder yields a non-null boolean; otherwise the
         * result keeps its own default value.
         */
        fun build(template: ModelBinder, model: HttpConfigModel?): HttpConfigTemplateResult {
            val result = HttpConfigTemplateResult()
            if (model != null) {
                result.module = template.toValue(model.module).string
                template.toValue(model.autoRefresh).boolean?.let {
                    result.autoRefresh = it
                }
                result.showLoading = template.toValue(model.showLoading).string
                result.successToast = template.toValue(model.succToast).string
                result.failToast = template.toValue(model.failToast).string
                result.refreshTemplate = template.toValue(model.templateKey).string
                // templateKey feeds two fields: refreshTemplate gets the binder-resolved string,
                // while loadingTemplate gets the raw key unchanged.
                result.loadingTemplate = model.templateKey
                result.extraTemplate = template.toValue(model.actionKey).string
                result.successTemplate = model.succJudge
                result.syncDataTemplate = model.syncDatas
                result.params = template.toValue(model.node).map
            }
            return result
        }

    }

    override fun toString(): String {
        return "HttpConfigModel(aModule=$module, autoRefresh=$autoRefresh, showLoading=$showLoading, syncDatas=$syncDatas, succJudge=$succJudge, succToast=$succToast, failToast=$failToast)"
    }

}
