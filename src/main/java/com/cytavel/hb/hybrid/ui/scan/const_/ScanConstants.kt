/*
 * Holds the plugin name used as ScanPlugin's containerId, plus a version code.
 */
package com.cytavel.hb.hybrid.ui.scan.const_

object ScanConstants {
    /**
     * 插件名称
     */
    const val pluginName = "OhoHybridScan"

    /**
     * 版本号
     */
    const val VERSION_CODE = 202507161

}
