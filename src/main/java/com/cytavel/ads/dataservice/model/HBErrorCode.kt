/*
 * Collects the integer result and error codes that the ads data layer reports, as compile-time
 * constants in a single object with no state or methods. The codes fall into bands: 0 for success,
 * small numbers for load, template, preload, render and timeout failures, 101 to 104 for failures
 * when a click jumps out to another app or a mini program, 20001 to 20006 for click-callback
 * rejections, and 10001 to 10004 for codes matching those the marketing platform returns. Callers
 * compare a reported code against these names rather than against raw numbers.
 */
package com.cytavel.ads.dataservice.model

/**
 * Each member is a const val, so Kotlin inlines the number into every caller at compile time, and
 * a changed value only reaches code that is recompiled against it. Every value shown is distinct,
 * but nothing enforces that, and a new code that reuses an existing number could not be told apart
 * from it by any comparison.
 */
object HBErrorCode {

    /**
     * 数据加载成功
     */
    const val SUCCESS = 0

    /**
     * 数据为空
     */
    const val ErrorCodeNoData = 1

    /**
     * 数据加载网络失败
     */
    const val ErrorCodeNetworkError = 2

    /**
     * 模板下载失败
     */
    const val ErrorCodeNoTemplate = 3

    /**
     * 数据未曝光
     */
    const val ErrorCodeNoTimes = 4

    /**
     * 文件加载失败
     */
    const val ErrorCodeFileLoadingFailed = 5

    /**
     * 数据错误
     */
    const val ErrorCodeDataError = 6

    /**
     * 参数无效
     */
    const val ErrorCodeInvalidArgument = 7

    /**
     * 广告数据队列缓存为空
     */
    const val ErrorCodeNoCache = 8

    /**
     * UI错误
     */

    const val ErrorCodeUIError = 9

    /**
     * 数据清理错误
     */
    const val ErrorDeleteAllError = 10

    /**
     * 模板广告数据错误
     */
    const val TEMPLATE_ERROR_INVALID_DATA = 11

    /**
     * 模板广告素材下载失败
     */
    const val TEMPLATE_ERROR_TEMPLATE_LOAD_FAILED = 12

    /**
     * 第三方广告数据加载失败
     */
    const val TEMPLATE_THIRDPARTNER_AD_LOAD_FAILED = 13

    /**
     * preload size不支持
     */
    const val ErrorCodePreloadSizeInvalid = 15

    /**
     * preload 超时
     */
    const val ErrorCodePreloadTimeout = 16

    /**
     * 原生广告渲染失败
     */
    const val ErrorCodeRenderAdvNativeFailed = 17

    /**
     * 第三方广告平台invalide
     */
    const val ErrorCodeThirdPartner_INVALID = 18

    /**
     * 无网无缓存
     */
    const val ErrorCodeNoRealTimeData = 19

    /**
     * 请求超时
     */
    const val ErrorCodeTimeout = 20

    /**
     * Exception
     */
    const val ErrorException = 21

    /**
     * 没有广告物料
     */
    const val ErrorNoMaterial = 22

    /**
     * 其他错误
     */
    const val ErrorUnknown = 23
    /**
     *后台上报业务拒绝错误码
     */
    const val ErrorBusinessReject = 24 

    /**
     * AB 实验拒绝
     */
    const val ErrorABReject = 25

    /**
     * DSL 加载失败
     */
    const val ErrorDSLLoadFailed = 26

    /**
     * 渲染超时
     */
    const val ErrorRenderTimeout = 27
    
    /**
     * 点击广告唤端JumpException错误码
     */
    const val ErrorJumpException = 101
    
    /**
     * 点击广告唤端JumpConfigInvalid错误码
     */
    const val ErrorJumpConfigInvalid= 102

    /**
     * 点击广告唤端Deep Link失败 android失败
     */
    const val ErrorDeepLinkFailed= 103

    /**
     * 点击广告唤端微信小程序失败
     */
    const val ErrorJumpWXMiniProgramFailed= 104

    /**
     * 素材不可点错误码
     */
    const val CLICK_EYE_DISABLE = 20001

    /**
     * abtest实验未命中错误码
     */
    const val CLICK_EYE_AB_ERROR = 20002

    /**
     * 点击回调错误码-预加载已经更新数据，旧的点击不在触发
     */
    const val CLICK_EYE_REASON_BY_CLICK = 20003

    /**
     * 点击回调错误码-原生渲染器返回错误
     */
    const val CLICK_EYE_REASON_BY_CUSTOM = 20004

    /**
     * 点击回调错误码-原生渲染器不支持的new_style错误
     */
    const val CLICK_EYE_TEMPLATE_NOT_SUPPORT = 20005

    /**
     * 点击回调错误码-原生渲染器 物料和请求广告位广告尺寸不一致的错误
     */
    const val CLICK_EYE_SIZE_ERROR = 20006

    /*
    * 以下错误码对应营销中台返回码
    **/
    /**
     * 参数错误
     **/
    const val Market_ErrorParamsException = 10001
    /**
     * 组件加载失败
     **/
    const val Market_AdsComponentLoadFailed = 10002
    /**
     * 组件文件下载失败
     **/
    const val Market_ErrorFileDownloadsFailed = 10003
    /**
     * 组件文件下载异常说明开始下载就异常了，提前返回
     **/
    const val Market_ErrorFileDownloadsException = 10004
}
