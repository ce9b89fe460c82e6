/*
 * String constants used as property-map keys, event ids and category names across the logger.
 * LogEvent's getters read properties with the first group of keys, and the tracking bridge writes
 * PAGE_ID into custom events.
 */
package com.cytavel.hb.logoracle.service.model

object EventKeys {
    const val PAGE_ID = "pageId"
    const val BUTTON_NAME = "buttonName"
    const val CATEGORY_ID = "categoryId"
    const val MODULE_ID = "moduleId"
    const val CONTENT_ID = "contentId"
    /**
     * Stored as a string like every other property, because eventProperty maps String to String.
     */
    const val EXPOSURE_TIMES = "exposureTimes"

    //网络
    //请求 url
    const val URL = "url"

    const val ACTION = "action"
    //请求描述
    const val REQUEST = "request"
    //响应描述
    const val RESPONSE = "response"
    //请求、响应 headers
    const val HEADERS = "headers"
    //请求方法，GET、POST
    const val METHOD = "method"
    //网络协议，HTTP、HTTPS
    const val PROTOCOL = "protocol"
    //耗时
    const val TIME = "time"

    //埋点类型
    //页面进入
    const val PAGEVIEW = "pageview"
    //页面退出
    const val PAGEVIEW_OUT = "pageviewOut"
    //点击事件
    const val CLICK_BUTTON = "clickButton"
    //曝光事件
    const val MODULE_EXPOSE = "moduleExpose"


    // 日志分类
    const val NETWORK = "network"
    const val NETWORK_ERROR = "network_error"


    // 附加信息
    const val LOG_ORACLE_TAG = "_hb_log_oracle"
    /**
     * copyWithLogLevel writes the literal "log_level" rather than this constant, so renaming the
     * value here would not change what that function stores.
     */
    const val LOG_LEVEL = "log_level"

    /**
     * events
     */
    const val APP_APM = "app_apm"

    /**
     * 网络相关事件 categories
     */
    const val APP_NETWORK = "app_network"
}
