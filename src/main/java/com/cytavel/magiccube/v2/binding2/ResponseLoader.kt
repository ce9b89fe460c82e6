/*
 * Evaluates an HTTP response against the config's successTemplate and syncDataTemplate. The
 * constructor wraps the response as expression data and runs processResponse immediately.
 * checkSuccess decides whether the call succeeded. fillData resolves syncDataTemplate into a map
 * and writes its entries into caller-supplied data, either under an indexed path or into the whole
 * context.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.v2.template.ExpressionUtils
import com.cytavel.magiccube.util.NestedMapUtils
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.template.result.HttpTemplateResult
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath
import com.cytavel.networking.http.core.HiResponse

/**
 * 响应处理器 - 处理syncDataTemplate和successTemplate
 */
class ResponseLoader(
    cardContext: CardContext?,
    val response: HiResponse<HashMap<String, Any>>,
    private val http: HttpTemplateResult
) : TemplateFiller() {

    init {
        // Templates see the response as code, msg and data, with a null msg turned into "".
        val httpData = hashMapOf(
            "code" to response.code,
            "msg" to (response.msg ?: ""),
            "data" to response.data
        )
        cardContext?.let { setCardContext(it) }
        setData(ExpressionContext(httpData))
        processResponse()
    }

    private fun processResponse() {
        val httpConfig = http.config
        val syncTemplate = httpConfig?.syncDataTemplate
        val successTemplate = httpConfig?.successTemplate

        if (!successTemplate.isNullOrBlank()) {
            fillTemplateSilently(successTemplate)
        }

        // syncDataTemplate is resolved only when checkSuccess reports success.
        if (checkSuccess()) {
            if (!syncTemplate.isNullOrEmpty()) {
                resolveMap(syncTemplate)
            }
        }
    }

    fun checkSuccess(): Boolean {
        val successTemplate = http.config?.successTemplate
        // A non-boolean or null template result counts as failure. Without a template, the
        // response's own isSuccess decides.
        return if (!successTemplate.isNullOrBlank()) {
            getValue(successTemplate).boolean ?: false
        } else {
            response.isSuccess
        }
    }

    fun fillData(wholeData: ExpressionContext, indexedPath: IndexedPath?): Boolean {
        // Resolves the template again, independently of processResponse. A null or empty result
        // returns false and writes nothing.
        val data = resolveMap(http.config?.syncDataTemplate)

        if (data.isNullOrEmpty()) {
            return false
        }

        mergeEntries(data, wholeData, indexedPath)

        return true
    }

    private fun mergeEntries(
        data: Map<*, *>,
        wholeData: ExpressionContext,
        indexedPath: IndexedPath?
    ) {
        for ((key, value) in data) {
            // Entries with non-String keys are skipped.
            if (key is String) {
                // Keys that contain a non-blank rootKey are resolved relative to it and stored in
                // indexedPath.data. All other keys are stored into wholeData by their full path.
                if (indexedPath?.rootKey
                        ?.isNotBlank() == true && key.contains(indexedPath.rootKey!!)
                ) {
                    val path = ExpressionUtils.resolvePath(key, indexedPath.rootKey!!)
                    // A target that is not a MutableMap is left untouched, so that entry is
                    // dropped silently.
                    if (indexedPath.data is MutableMap<*, *>) {
                        val mutableData = indexedPath.data as MutableMap<String, Any?>
                        NestedMapUtils.setNested(mutableData, path, value)
                    }
                } else {
                    val mutableData = wholeData.data
                    if (mutableData is MutableMap<*, *>) {
                        val mutableData = mutableData as MutableMap<String, Any?>
                        NestedMapUtils.setNested(mutableData, key, value)
                    }
                }
            }
        }
    }
}
