/*
 * Holds the shared constants of the ad code: slot and placeholder keys, splash start types,
 * request status codes, log tags, timeouts, error texts and the event names exchanged with H5
 * pages. Every member is a compile-time constant except the two directory paths. Those two paths
 * are computed lazily through ImageCachePaths on first read, so the storage lookup happens only
 * when a caller asks for them. Status codes are plain Ints from -1 to 3, so callers compare
 * against these values rather than an enum.
 */
package com.cytavel.ads.config2

import android.os.Environment
import com.cytavel.ads.util.ImageCachePaths

object AdConstants {
    const val APP_TYPE_CODE = "62"


    // 开始页广告位
    const val PLADS_SLOT = "plads"

    // 应用内开屏广告应用id(占位符)
    const val SLOT_APP_ID_KEY = "_slotAppId"

    // 应用内开屏广告广告位id(占位符)
    const val SLOT_AD_ID_KEY = "_slotAdId"

    // 广点通MediaExtra的信息(占位符)
    const val MEDIA_EXTRA_INFO_KEY = "_mediaExtraInfo"

    // 开屏广告回传超时时间（输入为毫秒）(占位符)
    const val SPLASH_EXTERNAL_TIMEOUT_KEY = "hb_ad_splash_external_timeout"

    // dcim文件夹路径
    val dcimPath: String by lazy {
        // Resolved once on first access and then cached by lazy; the public directory name comes
        // from the Android Environment DCIM constant.
        ImageCachePaths.getPublicDirPath(Environment.DIRECTORY_DCIM)
    }


    // 热启动本地缓存路径
    val hotStartPath: String by lazy {
        // Also lazy: the directory name HotStartSplash is passed to ImageCachePaths on first read,
        // and that result is reused afterwards.
        ImageCachePaths.getDirPath("HotStartSplash")
    }

    // 开屏 冷启动 type 为 1
    internal const val SPLASH_TYPE_COLD = 1

    // 开屏, 热启动 type 为 2
    internal const val SPLASH_TYPE_WARM = 2

    // 未定义广告类型，或者未请求
    const val STATUS_UNKNOWN = -1

    // 未定义广告类型，或者未请求
    const val STATUS_IDLE = 0

    // 正在请求
    const val STATUS_LOADING = 1

    // 请求完成并且有广告
    const val STATUS_LOADED = 2

    // 请求失败或者无广告
    const val STATUS_FAILED = 3

    // 重试次数
    const val MAX_RETRY_TIMES = 6

    // 真实广告默认拿到尺寸大小，单位为dp
    const val DEFAULT_SIZE = 150

    // 当前Log的Tag
    const val TAG_MAIN = "HBAndroidMobileAds"

    // 开屏广告的TAG
    const val TAG_SPLASH = "HBAndroidMobileAds_Splash"

    // video相关的tag
    const val TAG_VIDEO = "HBAndroidMobileAds_video"

    const val HELLO = "hello"

    // 关闭开屏广告
    const val CLOSE_DEEPLINK = "cytavel://close"

    // 默认超时20s
    const val TIMEOUT_LONG: Long = 20

    // 默认超时30s
    const val TIMEOUT_MEDIUM: Long = 30

    // 默认超时10s
    const val TIMEOUT_SHORT: Long = 10

    /**
     * Shares the value 0 with STATUS_IDLE, so an Int alone cannot tell an error code from a
     * status.
     */
    const val ERROR_CODE_NONE = 0

    // 未知异常
    const val UNKNOWN_ERROR_MESSAGE = "未知异常"

    // message为了是空
    const val NULL_MESSAGE = "message is null"

    // 以为js开放的一些方法，不是单纯广告的，属于一些骑行app层面的方法
    // 关闭弹框事件 callADS_dismissDialog("{"code": "0", "message": "关闭"}")
    const val EVENT_DISMISS_DIALOG = "adsDismissDialog"

    // 跳转成功及关闭弹框 adsJumpAndDismiss(url)
    const val EVENT_JUMP_AND_DISMISS = "adsJumpAndDismiss"

    // 上报点击事件 _adsInnerReportClickEvent(eventName)
    const val EVENT_REPORT_CLICK = "_adsInnerReportClickEvent"

    // js调用原生方法 _adsInnerDSLCallNativeEvent(dslMethodName，param1，param2，param3，...)
    const val EVENT_DSL_CALL_NATIVE = "_adsInnerDSLCallNativeEvent"

    // 暂停轮播 依赖于广告事件 EVENT_AD_CLICK
    const val EVENT_STOP_BANNER_LOOPER = "_adsInnerStopBannerLooper"

    // 恢复轮播 依赖于广告事件 EVENT_AD_CLICK
    const val EVENT_RESUME_BANNER_LOOPER = "_adsInnerResumeBannerLooper"

    // 广告事件 _adsInnerAdClickEvent(clickFrom)
    const val EVENT_AD_CLICK = "_adsInnerAdClickEvent"

    // DeepLink事件 _adsInnerDeeplinkEvent(url, clickFrom
    const val EVENT_DEEPLINK = "_adsInnerDeeplinkEvent"

    // H5页面告诉骑行App打开了一个弹框
    const val DIALOG_ATTACH_EVENT = "callADS_attachActivityDialog"

    // H5页面告诉骑行App触发点击事件，点击汽泡、全屏等等，上报
    const val INNER_CLICK_EVENT = "callADS_innerClickEvent"

    // 这里提供一些Key和一些常量（喂饭级别操作）
    const val ENABLED_VALUE = "1"
}
