/*
 * Supplies an indicator style for callers; implementations may return null.
 */
package com.cytavel.ads.widget

interface IndicatorConfigProvider {
    fun getIndicatorConfig(): IndicatorStyle?
}
