/*
 * Contract for a promotion loader: load reports through a listener, and release frees what it
 * holds.
 */
package com.cytavel.ads.widget.promotion

import com.cytavel.ads.widget.promotion.callback.PromotionListener

interface PromotionLoader {
    /**
     * 加载
     */
    fun load(adSlot: PromotionAdSlot, listener: PromotionListener)

    /**
     * 释放资源
     */
    fun release()
}
