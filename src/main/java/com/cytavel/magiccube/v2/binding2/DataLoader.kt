/*
 * Evaluates an HTTP config's loadingTemplate against the given expression data. The constructor
 * installs the card context (when present) and the data, then fills the template; getValue reads
 * the template's string result and falls back to "".
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.template.result.HttpTemplateResult
import com.cytavel.magiccube.v2.data.ExpressionContext

/**
 * 数据加载器 - 处理loadingTemplate
 */
internal class DataLoader(
    cardContext: CardContext?,
    data: ExpressionContext,
    private val http: HttpTemplateResult
) : TemplateFiller() {
    init {
        cardContext?.let { setCardContext(it) }
        setData(data)
        // Exceptions from applyConfig are swallowed, so a bad template does not abort
        // construction.
        runCatching { applyConfig() }
    }

    private fun applyConfig() {
        val newTemplate = http.config?.loadingTemplate
        if (!newTemplate.isNullOrBlank()) {
            fillTemplateSilently(newTemplate)
        }
    }

    fun getValue(): String = getValue(http.config?.loadingTemplate).string ?: ""
}
