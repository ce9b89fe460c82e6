/*
 * CacheItem built from a CacheRequest. Key, url and params are fixed at construction, while
 * status, error text, script and style are set later through the public wrapper properties.
 * @JsonIgnoreType makes Jackson skip properties of this type when serializing.
 */
package com.cytavel.magiccube.v2.render

import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.parser.core.ErrorCodes
import com.cytavel.magiccube.v2.js.JsEngine
import org.codehaus.jackson.annotate.JsonIgnoreType

@JsonIgnoreType
class PageMeta(request: CacheRequest) : CacheItem {

    private val key: String? = request.processed
    private var status: Int = ErrorCodes.StatusCodes.defaultCode()
    var statusCode: Int
        get() = status
        set(value) {
            status = value
        }
    private var errorMessage: String = "未知错误"
    override fun getStatus(): Int = status
    override fun getErrorMessage(): String = errorMessage

    /**
     * A fresh instance reports success, because status starts at the default code. Only statusCode
     * decides here, unlike CacheResult, which also needs data.
     */
    override fun isSuccess(): Boolean {
        return status == ErrorCodes.StatusCodes.defaultCode()
    }

    var errorText: String
        get() = errorMessage
        set(value) {
            errorMessage = value
        }

    /** 脚本 */
    private var script: JsEngine? = null
    var scriptRef: JsEngine?
        get() = script
        set(value) {
            script = value
        }
    /** 样式 */
    private var style: StyleModel? = null
    var styleRef: StyleModel?
        get() = style
        set(value) {
            style = value
        }
    private val url: String = request.url
    private val params: HashMap<String, Any> = request.params

    override fun getKey(): String? {
        return key
    }

    override fun getParams(): HashMap<String, Any> {
        return params
    }

    override fun getUrl(): String {
        return url
    }

    override fun getStyle(): StyleModel? {
        return style
    }

    override fun getScript(): JsEngine? {
        return script
    }

    /**
     * Drops only the script reference, and the style stays. PageCache closes the script before
     * calling this.
     */
    override fun clear() {
        script = null
    }
}
