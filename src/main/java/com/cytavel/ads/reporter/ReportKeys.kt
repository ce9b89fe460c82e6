/*
 * Holds the key strings and fixed values that reporters write into ReportRecord data.
 * ReportChain.flush merges every record of a session into one map, so each key appears once in the
 * sent event. Its value comes from the latest record that set it.
 */
package com.cytavel.ads.reporter

/**
 * 全链路参数
 */
object ReportKeys {
    // traceId
    const val TRACE_ID = "traceid"

    /**
     * Written by AdLoadReporter.reportStart as the start record's millisecond timestamp.
     */
    const val REWARD_ADS_START_LOAD_TIME = "ads_reward_ads_start_load_time" //聚合开始请求时间
    const val REWARD_ADS_LOAD_SUCCESS_TIME = "ads_reward_ads_load_success_time" //聚合请求成功时间
    /**
     * ReportRecord.calcDuration writes this key only when the computed gap is non-negative.
     */
    const val REWARD_ADS_LOAD_SUCCESS_DURATION = "ads_reward_ads_load_success_duration" //聚合请求成功耗时
    const val REWARD_ADS_LOAD_FAILED_TIME = "ads_reward_ads_load_failed_time" //聚合请求失败时间
    const val REWARD_LOAD_START_TIME = "ads_reward_load_start_time" //广告开始请求时间
    const val REWARD_LOAD_SUCCESS_TIME = "ads_reward_load_success_time" //广告请求成功时间
    const val REWARD_LOAD_SUCCESS_DURATION = "ads_reward_load_success_duration" //广告请求成功耗时
    const val REWARD_LOAD_FAILED_TIME = "ads_reward_load_failed_time" //广告请求失败时间
    /**
     * Holds a duration passed in by the caller of AdLoadReporter.reportFallbackSuccess, not one
     * computed from record timestamps.
     */
    const val REWARD_FALLBACK_SUCCESS_DURATION = "ads_reward_fallback_success_duration" //广告兜底成功耗时
    const val REWARD_FALLBACK_AD_UNIT_ID = "ads_reward_fallback_adUnitId" //广告兜底成功adUnitId

    //启动相关
    const val SPLASH_START_LOAD_TIME = "splash_start_load_time" //开屏开始请求时间
    const val SPLASH_LOAD_SUCCESS_DURATION = "splash_load_success_duration" //开屏请求成功耗时
    const val SPLASH_WAIT_DURATION = "splash_wait_duration" //开屏等待耗时
    /**
     * Filled by SplashReporter.reportRender, measured from the record tagged with the
     * startRenderNodeId node id.
     */
    const val SPLASH_RENDER_DURATION = "splash_render_duration" //开屏渲染耗时


    const val SPLASH_THIRD_SUCCESS_DURATION = "splash_third_success_duration" //成功耗时
    const val SPLASH_THIRD_FAILED_DURATION = "splash_third_failed_duration" //失败耗时

    //弹窗相关
    const val ALERT_ADS_START_LOAD_TIME = "alert_ads_start_load_time" //聚合开始请求时间
    const val ALERT_ADS_LOAD_SUCCESS_TIME = "alert_ads_load_success_time" //聚合请求成功时间
    const val ALERT_ADS_LOAD_SUCCESS_DURATION = "alert_ads_load_success_duration" //聚合请求成功耗时
    const val ALERT_ADS_LOAD_FAILED_TIME = "alert_ads_load_failed_time" //聚合请求失败时间
    const val ALERT_THIRD_LOAD_START_TIME = "alert_third_load_start_time" //第三方开始加载时间
    const val ALERT_THIRD_LOAD_SUCCESS_TIME = "alert_third_load_success_time" //第三方广告加载成功时间
    const val ALERT_THIRD_LOAD_FAILED_TIME = "alert_third_load_failed_time" //第三方广告加载失败时间
    const val ALERT_THIRD_LOAD_SUCCESS_DURATION = "alert_third_load_success_duration" //第三方广告加载成功耗时
    const val ALERT_THIRD_RENDER_SUCCESS_TIME = "alert_third_render_success_time" //render 开始时间 /第三方广告展示成功时间
    const val ALERT_THIRD_RENDER_SUCCESS_TIME_2 = "alert_third_render_success_time" //第三方广告展示成功时间
    const val ALERT_THIRD_RENDER_SUCCESS_DURATION = "alert_third_render_success_duration" //第三方广告展示耗时
    const val ALERT_LOAD_TYPE_1 = "1" //广告加载情况（loadtype=1）
    const val ALERT_LOAD_TYPE_2 = "2" //广告加载情况（loadtype=2）
    const val ALERT_LOAD_TYPE_3 = "3" //广告加载情况（loadtype=3）

    const val ALERT_LOAD_TYPE = "alert_load_type" //第三方加载广告类型


    const val ADS_BANNER_RESOURCE_ID = "ads_banner_resource_id" //弹窗 resourcce_id

    //牛皮癣相关
    const val PROMOTION_ADS_START_LOAD_TIME = "promotion_ads_start_load_time" // 跑马灯开始加载时间

    // 公共key

    //主交通
    const val MAIN_ADS_IMPID = "main_ads_impid"
    const val MAIN_ADS_CODE = "main_ads_code"
    const val MAIN_ADS_MESSAGE = "main_ads_message"

    //次交通
    const val SECOND_ADS_IMPID = "second_ads_impid"
    const val SECOND_ADS_CODE = "second_ads_code"
    const val SECOND_ADS_MESSAGE = "second_ads_message"

    // 广告上报参数

    //闪耀广告
    const val ADS_CLICK_EYE_START_TIME = "ads_click_eye_start_time" //闪耀广告开始时间

    //ads_type
    const val TYPE_1 = "1"//聚合广告 Reward
    /**
     * ReportChain.flush checks ads_type against this value to choose the log tag for the merged
     * params.
     */
    const val TYPE_2 = "2"//开屏
    const val TYPE_3 = "3"//弹窗
    const val TYPE_4 = "4"//牛皮癣
    const val TYPE_5 = "5"//国际化
    const val TYPE_6 = "6"//第二交通

    const val TYPE_101 = "101"//Interactive容器
    const val TYPE_201 = "201"//牛皮癣容器


    const val LOAD_TYPE_ZERO = 0 //来自资源位
    const val LOAD_TYPE_ONE = 1 //非来自资源位
    /**
     * CODE_ZERO and CODE_ONE are Ints; reporters convert them with toString, so CODE_ZERO is
     * stored as "0".
     */
    const val CODE_ZERO = 0 //成功
    const val CODE_ONE = 1 //失败
    // 通用参数 && 埋点相关
    const val ADS_TYPE          = "ads_type" //广告类型
    /**
     * Filled from the impid each reporter was built with.
     */
    const val ADS_IMPID         = "ads_impid" //广告标识 每个广告位唯一
    const val ADS_CODE          = "ads_code" // 总上报错误码，0：成功，1：失败
    const val ADS_MESSAGE       = "ads_message" //错误详情
    const val ADS_SESSION       = "ads_session"  //会话 id
    const val ADS_LOAD_TYPE     = "ads_load_type" // 加载类型
    /**
     * Measured by each reporter's finish, from the start record to the closing record.
     */
    const val ADS_TOTAL_DURING  = "ads_total_during" // 从整个请求开始到请求完成耗时（构造数据以后）
    const val ADS_EXTRA_MESSAGE = "ads_extra_message" // 携带数据， 跟具体需求而定
    /**
     * SplashReporter.reportStart writes this key even when the page id is left at its default.
     */
    const val ADS_FROM_PAGEID  = "ads_from_pageid" // 请求来源页面的页面ID

    /**
     * ReportRecord.addCreative fills these from a creative's tracker, and missing tracker fields
     * are stored through orEmpty.
     */
    const val CREATE_ID         = "create_id" //发布平台创作 ID
    const val PARAMS            = "params" //发布平台自定义参数
    const val CHILD_TASK_ID     = "child_task_id" //子圈选 ID
    const val TASK_ID           = "task_id" //任务圈选 ID
}
