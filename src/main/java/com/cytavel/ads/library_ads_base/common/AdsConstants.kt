/*
 * Shared string names for the third-party ad platforms and integer result codes for the ad module.
 * SUCCESS is 0, and every error code is negative and grouped by thousands: -1000s general, -2000s
 * ad lifecycle, -3000s slot and reward, -4000s video, -5000s the two Chinese platforms, -6000s
 * other platforms.
 */
package com.cytavel.ads.library_ads_base.common

object AdsConstants {

    // 第三方平台
    const val TENCENT_GDT = "TencentGDT"
    const val PANGOLIN = "Pangolin"
    const val EZVIZ = "Ezviz"
    const val AD_ALLIANCE = "AdAlliance"

    // ==================== 成功与通用错误码（-1000开始） ====================
    const val SUCCESS = 0
    /**
     * The general codes run without gaps from -1000 to -1007.
     */
    const val ERROR_INIT = -1000
    const val ERROR_LOAD = -1001
    const val ERROR_TIMEOUT = -1002
    const val ERROR_NO_FILL = -1003

    //参数错误
    const val ERROR_PARAM = -1004

    //网络相关错误
    const val ERROR_NETWORK = -1005

    //认证相关错误
    const val ERROR_AUTH = -1006

    //未知错误
    const val ERROR_UNKNOWN = -1007

    // ==================== 广告生命周期错误码（-2000开始） ====================
    const val ERROR_AD_CLOSED = -2002      // 广告关闭
    const val ERROR_AD_EXPIRED = -2003     // 广告过期
    /**
     * The lifecycle band starts at -2002; no -2000 or -2001 is defined.
     */
    const val ERROR_RENDER = -2004
    const val ERROR_CACHE = -2005

    // ==================== 广告位和回调错误码（-3000开始） ====================
    const val ERROR_SLOT = -3001           // 广告位相关错误
    /**
     * Reward failures share the -3000 band with slot errors.
     */
    const val ERROR_REWARD = -3002         // 奖励相关错误

    // ==================== 视频广告错误码（-4000开始） ====================
    const val ERROR_VIDEO_LOAD = -4001     // 视频加载错误
    const val ERROR_VIDEO_PLAY = -4002     // 视频播放错误
    const val ERROR_VIDEO_CACHE = -4003    // 视频缓存错误

    // ==================== 第三方平台特定错误码（-5000开始） ====================
    const val ERROR_TENCENT = -5001       // 腾讯广点通错误
    const val ERROR_PANGOLIN = -5002           // 穿山甲错误

    // ==================== 其他平台错误码（-6000开始） ====================
    const val ERROR_EZVIZ = -6001         // 萤石错误
    /**
     * Loading and showing have separate codes here, unlike the single code each used by the -5000
     * platforms.
     */
    const val ERROR_AD_ALLIANCE_LOAD = -6002  // 广告联盟加载错误
    const val ERROR_AD_ALLIANCE_SHOW = -6003  // 广告联盟展示错误

}
