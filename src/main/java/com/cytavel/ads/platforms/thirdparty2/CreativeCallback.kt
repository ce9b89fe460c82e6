package com.cytavel.ads.platforms.thirdparty2

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.NativeAd

/**
 *
 * 创意加载后的状态回调
 *
 */
internal interface CreativeCallback {
    /**
     * 广告打开
     *
     * @param creativeBean 请求的创意
     */
    fun onAdShown(creativeBean: HBAdCreativeBean)

    /**
     * 跳过广告（超时或者广告点击了跳过）
     * @param creativeBean 请求的创意
     * @param progress 播放的进度
     */
    fun onAdSkipped(creativeBean: HBAdCreativeBean, progress: Int)

    /**
     * 广告加载失败了
     * @param creativeBean 请求的创意
     */
    fun onAdError(creativeBean: HBAdCreativeBean, code: Int, msg: String?)

    //加载出结果了
    fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<NativeAd>)

    /**
     * 广告关闭
     * @param creativeBean 请求的创意
     */
    fun onAdClosed(creativeBean: HBAdCreativeBean)
}
