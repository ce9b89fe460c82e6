/*
 * Describes a request object whose action key is fixed by annotation. It carries an experiment ID,
 * user and app identifiers, and a timestamp. Only timestamp must be supplied. appName falls back
 * to the provider's app name, or to an empty string when no provider is set, and terminalType
 * defaults to Android.
 */
package com.cytavel.abtest.core.bean

import com.cytavel.abtest.core.config.AbSdkInfo
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.ActionRequest

/**
 * The action is fixed here, unlike AbRequest, which chooses its action in init.
 */
@ActionValue("ab.split.feedback")
data class AbFeedbackRequest(
        /**
         * 实验ID
         */
        val experimentId: String? = null,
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
         * app版本
         */
        val appVersion: String? = "",
        /**
         * 时间
         */
        val timestamp: Long,
        /**
         * 选填，置空。
         */
        val failType: String? = null,

        /**
         * 选填，置空
         */
        val traceInfo: String? = null,

        /**
         * 选填 置空
         */
        val failAction: String? = null
) : ActionRequest() {
    /**
     * Read from AbSdkInfo once per instance; as a body property it is outside equals, hashCode,
     * toString and copy.
     */
    val sdkVersion: String = AbSdkInfo.getSdkVersion()
}
