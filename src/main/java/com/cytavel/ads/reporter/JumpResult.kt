/*
 * Outcome of a jump: code 0 means success with a fixed message, other codes carry an error
 * message, and extraCode tags which route succeeded.
 */
package com.cytavel.ads.reporter

/**
 * 跳转结果封装
 */
class JumpResult(val code: Int, val message: String) {
    var extraCode = 0
    val isSuccess: Boolean get() = code == 0

    companion object {
        fun success(): JumpResult {
            return JumpResult(0, "跳转成功")
        }

        fun successWithExtraCode(extraCode: Int): JumpResult {
            val result = JumpResult(0, "跳转成功")
            result.extraCode = extraCode
            return result
        }
    }
}
