/*
 * Lets callers attach a tag to an ad and read the ad's slot id.
 */
package com.cytavel.ads.library_ads_base.core

interface AdTagHolder {
    fun getTag(): Any?

    fun setTag(tag: Any)

    fun getSlotId(): String?
}
