/*
 * Names the commands the web page sends to the native scan view, each mapped to its method string.
 */
package com.cytavel.hb.hybrid.ui.scan.const_

enum class H2NMethod(val value: String) {
    /**
     * 切换手电筒
     */
    TOGGLE_TORCH("toggleTorch"),

    /**
     * 暂停扫描
     */
    PAUSE_SCAN("pauseScan"),


    /**
     * 重新扫码
     */
    RE_SCAN("reScan");


    companion object {
        /**
         * Case-sensitive exact match; unknown names return null.
         */
        fun findByValue(value: String): H2NMethod? = values().firstOrNull { it.value == value }
    }
}
