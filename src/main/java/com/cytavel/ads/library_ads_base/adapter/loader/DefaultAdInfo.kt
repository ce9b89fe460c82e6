/*
 * No-op AdInfo: every getter returns null and initialize does nothing; it is open so subclasses
 * can override selected members.
 */
package com.cytavel.ads.library_ads_base.adapter.loader

import android.content.Context

open class DefaultAdInfo : AdInfo {
    override fun getPlacementId(): String? {
        return null
    }

    override fun initialize(context: Context) {
        // 默认无需初始化
    }

    override fun getAdUnit(): String? {
        return null
    }

    override fun getToken(): String? {
        return null
    }
}
