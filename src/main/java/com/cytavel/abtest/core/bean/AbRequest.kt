/*
 * Builds the split request from per-experiment config versions, app, user, device, location and
 * cache fields; only timestamp is required. Device brand and model default to android.os.Build
 * values, and appName defaults to the provider's name or empty. The init block picks the action
 * from experimentId. The maps, flags and versions declared in the body are set after construction
 * and take no part in the data class's equals or copy.
 */
package com.cytavel.abtest.core.bean

import android.os.Build
import com.cytavel.abtest.core.config.AbSdkInfo
import com.cytavel.networking.http.core.ActionRequest

/**
 * 分流网络请求
 */
data class AbRequest(
        /**
         * 实验配置版本Map
         */
        var experimentConfigVersion: Map<String, String>? = null,
        /**
         * 终端类型
         */
        val terminalType: String = "Android",
        /**
         * app名称
         */
        val appName: String = AbSdkInfo.appInfoProvider?.appName() ?: "",
        /**
         * 用户ID
         */
        val userGuid: String? = null,
        /**
         * user 用户新ID[对应原来的UserGuid]
         */
        val userNewId: String? = null,
        /**
         * 微信 or 支付宝 ID
         */
        val ssId: String? = "",
        /**
         * 品牌
         */
        val phoneBrand: String = Build.BRAND,
        /**
         * model
         */
        val phoneModel: String = Build.MODEL,
        /**
         * app版本
         */
        val appVersion: String? = "",
        /**
         * 时间
         */
        val timestamp: Long,
        /**
         * 实验ID
         */
        val experimentId: String? = null,
        /**
         * 选填，置空。
         */
        val cacheVersionId: String? = null,

        /**
         * 缓存默认时间
         */
        val cacheTime: Long = 0L,
        /**setAction("get.ab.batch.result") 时候 cityCode placeHolder
         * setAction("get.ab.single.result")必填
         */
        var cityCode: String? = null,
        /**
         * lat 维度 空传0
         * lng 经度 空传0
         * adCode 城市行政级别的编码，驾校curCityCode 用唯一标识区分同名不同城市的
         */
        var adCode: String? = null,
        var lat: Number? = 0f,
        var lng: Number? = 0f
) : ActionRequest() {

    /**
     * 全局默认参数
     */
    var defaultArgs: Map<String, String>? = null

    /**
     * 客户自定义分组参数
     */
    var customVariable: Map<String, String>? = null

    var isNewLoad = false

    /**
     * Read from AbSdkInfo once per instance, so every copy() reads it again.
     */
    val sdkVersion: String = AbSdkInfo.getSdkVersion()
    /**
     * Starts empty; copy() does not carry this or other body properties, so a copied request has
     * them reset.
     */
    var configVersion: String = ""

    init {
        // Example: AbRequest(timestamp = t) leaves experimentId null and gets get.ab.batch.result;
        // adding experimentId = "e1" gives get.ab.single.result.
        action = if (experimentId == null) "get.ab.batch.result" else "get.ab.single.result"
    }

    /**
     * Returns isNewLoad boxed as a nullable Boolean, though it never returns null.
     */
    fun getisNewLoad(): Boolean? {
        return isNewLoad
    }
}
