package com.cytavel.hb.hybrid.ui.scan.const_

/**
 * Web 扫码框参数
 */
internal data class ScanViewInitConfig(
    val autoLight: Boolean = true,
    val openOcr: Boolean = false,
    val ocrDelayTime: Long = 2000,
    val scanCodeTipsText: String = "",
    val needSnapshot: Boolean = false,
    val scanCodeMiniTimeInterval: Long = 3000
) {
}
