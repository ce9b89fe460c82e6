/*
 * Failure or timeout record whose equality and hash depend only on code and message.
 */
package com.cytavel.ads.library_ads_base.params

/**
 * 代表失败或超时
 */
data class FailResult(
    var code: Int = 0,
    var msg: String = "",
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FailResult) return false

        if (code != other.code) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        // The hash is 31 * code + msg.hashCode(). Both fields are var, so changing either one
        // changes the hash.
        result = 31 * result + msg.hashCode()
        return result
    }
}
