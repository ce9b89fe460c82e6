/*
 * Two-method light contract: implementers report whether it is dark and receive dark-state
 * changes.
 */
package com.cytavel.helloscan.echo

/**
 * 扫码环境光检测接口
 */
interface ScanLightControl {
    fun isDark(): Boolean
    fun onDarkChanged(dark: Boolean)
}
