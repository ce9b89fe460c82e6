/*
 * Carries an A/B test error as a string code plus a readable message. The message is filled from
 * the code once, at construction. setErrorInfo can later overwrite both and returns the same
 * instance for chaining.
 */
package com.cytavel.abtest.core.bean

import java.io.Serializable

data class AbTestErrorInfo(var code: String? = "") : Serializable {
    var message = ""

    /**
     * A null or unknown code matches no branch, so message stays empty; being outside the
     * constructor, message also plays no part in data-class equality.
     */
    init {
        when (code) {
            ERROR_CODE_EXPERIMENT_ID_EMPTY -> {
                message = "experimentId为空"
            }
            ERROR_CODE_DEFAULT_VERSION_ID_EMPTY -> {
                message = "defaultVersionId为空"
            }
            ERROR_CODE_TIMEOUT -> {
                message = "请求超时"
            }
            ERROR_CODE_INIT -> {
                message = "SDK还未初始化"
            }
            ERROR_CODE_DATA_EMPTY -> {
                message = "服务端返回空数据"
            }
        }
    }

    fun setErrorInfo(code: String? = "", message: String? = ""): AbTestErrorInfo {
        this.code = code ?: ""
        this.message = message ?: ""
        return this
    }

    companion object {
        const val ERROR_CODE_EXPERIMENT_ID_EMPTY = "11"
        const val ERROR_CODE_DEFAULT_VERSION_ID_EMPTY = "12"
        const val ERROR_CODE_TIMEOUT = "13"
        const val ERROR_CODE_INIT = "14"
        const val ERROR_CODE_DATA_EMPTY = "15"
    }
}
