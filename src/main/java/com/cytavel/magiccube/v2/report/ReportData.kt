/*
 * Declares read-only report fields filled from an action config, a hasButton query returning a
 * button type, and three type constants, 0 to 2, in a named companion.
 */
package com.cytavel.magiccube.v2.report

/**
 * 报告的信息, 由 actionConfig 组装
 */
interface ReportData {
    val reportId: String?

    val index: Int

    val tag: String

    val title: String

    val content: String

    val footer: String

    val subtitle: String
    val buttonText: String
    val extras: HashMap<String, String>

    /**
     * 按钮类型, 取值 0 / 1 / 2
     */
    fun hasButton(): Int

    companion object ReportConstants {
        const val TYPE_TEXT = 0
        const val TYPE_IMAGE = 1
        const val TYPE_LINK = 2
    }
}
