/*
 * Boolean callback per ReportData; AdapterFilterAdapter returns false for every input unless a
 * subclass overrides filter.
 */
package com.cytavel.magiccube.v2.click

import com.cytavel.magiccube.v2.report.ReportData

interface AdapterFilter {
    fun filter(adapter: ReportData): Boolean

    open class AdapterFilterAdapter : AdapterFilter {
        override fun filter(adapter: ReportData): Boolean = false
    }
}
