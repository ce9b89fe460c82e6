/*
 * Answers, for a given Android Context, whether this ad setup is supported.
 */
package com.cytavel.ads.library_ads_base.spi

import android.content.Context

interface AdSupportChecker {
    fun isSupported(context: Context): Boolean
}
