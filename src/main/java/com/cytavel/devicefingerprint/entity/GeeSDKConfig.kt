package com.cytavel.devicefingerprint.entity

import java.util.concurrent.TimeUnit

/**
 * Timing values are all read in the same unit; with the defaults that means a 60 s first delay and
 * a 120 s interval.
 */
class GeeSDKConfig {
    //appId
    var appId = "YOUR_GEE_APP_ID"
    //初始 延迟
    var initialDelay = 60L
    //每次请求间隔
    var period = 120L
    //取样上限数量
    var maxCount = 500L
    //时间单位
    var unit = TimeUnit.SECONDS

    //SDK 开关
    var enable: Boolean = true

    //对应环境链接
    var serverUrl: String = "https://device-service.example"

}
