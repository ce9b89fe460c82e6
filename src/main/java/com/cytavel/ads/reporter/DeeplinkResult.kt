/*
 * Carries a jump outcome as a code and a message. Only code 0, produced by success(), counts as
 * success; codes 101 to 104 mark failure kinds.
 */
package com.cytavel.ads.reporter

class DeeplinkResult(val code: Int, val message: String) {

    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_ERROR = 101
        const val RESULT_PARAM_INVALID = 102
        const val RESULT_DEEP_LINK_FAIL = 103
        const val RESULT_OPEN_WX = 104

        fun success(): DeeplinkResult {
            return DeeplinkResult(RESULT_SUCCESS, "跳转成功")
        }
    }

    val isSuccess get() = code == RESULT_SUCCESS
}
