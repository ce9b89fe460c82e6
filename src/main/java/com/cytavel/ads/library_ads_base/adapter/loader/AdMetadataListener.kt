package com.cytavel.ads.library_ads_base.adapter.loader

/**
 * 广告元数据回调接口
 */
interface AdMetadataListener {

    /**
     * 广告元数据准备完成回调
     * @param metadata 广告相关的元数据信息
     */
    fun onMetadataReady(metadata: AdMetadata)

}
