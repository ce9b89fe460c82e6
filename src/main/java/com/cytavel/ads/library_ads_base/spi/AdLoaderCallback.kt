/*
 * Delivers, in one onResult call, the AdParams of a request together with an AdInfoConsumer and an
 * AdMetadataListener; the call returns nothing.
 */
package com.cytavel.ads.library_ads_base.spi

import com.cytavel.ads.library_ads_base.adapter.loader.AdInfoConsumer
import com.cytavel.ads.library_ads_base.adapter.loader.AdMetadataListener
import com.cytavel.ads.library_ads_base.adapter.loader.AdParams

/**
 * 广告加载回调接口
 */
interface AdLoaderCallback {
    fun onResult(
        params: AdParams,
        consumer: AdInfoConsumer,
        listener: AdMetadataListener
    )
}
