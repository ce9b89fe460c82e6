/*
 * Describes an ad source: nullable placement ID, ad unit and token, plus a context-based
 * initialize step.
 */
package com.cytavel.ads.library_ads_base.adapter.loader

import android.content.Context

interface AdInfo {
    fun getPlacementId(): String?
    fun initialize(context: Context)
    /**
     * 获取广告单元标识
     */
    fun getAdUnit(): String?

    /**
     * 获取广告token
     */
    fun getToken(): String?
}
