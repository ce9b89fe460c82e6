/*
 * Pairs a code and message; isSuccess holds only for code 0, which success() builds with empty
 * text.
 */
package com.cytavel.ads.widget.container

/**
 * Outcome of preloading a container's third-party creative; code 0 is success.
 */
data class PreloadResult(val code: Int, val message: String) {

    val isSuccess: Boolean
        get() = code == 0

    companion object {
        fun success() = PreloadResult(0, "")
    }
}
