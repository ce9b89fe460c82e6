/*
 * Builds the body of the client-initialisation call sent with action "saas.user.init.client",
 * gathering device, app, channel and user details. Almost every field is read once, when the
 * object is created from the given Context: build model, device and OS release, app version and
 * channel, the cached user guid, OAID, public IP and user agent. clientId, tenantId, imei and the
 * two delivery fields start null or empty and are vars, so the caller fills them in before sending
 * the request through InitClientIdService.
 */
package com.hb.saas.smartev.helper.push

import android.Manifest
import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.DeviceUtils
import com.cytavel.bundlelibrary.util.AppInfoUtil
import com.cytavel.bundlelibrary.util.DeviceUtil
import com.cytavel.deviceinfo.DeviceInfoManager
import com.cytavel.hiubt.utils.NetworkInfo
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import com.cytavel.networking.util.UserAgentReader
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.yanzhenjie.permission.AndPermission

/**
 * Android ID is read only when READ_PHONE_STATE is granted and is otherwise sent as an empty
 * string; a missing OAID likewise becomes an empty string.
 */
@ActionValue("saas.user.init.client")
class InitClientIdApiRequest(context: Context) : BaseRequest() {
    /**
     * 终端类型
     */
    var platform = 1

    /**
     * 身份标识
     */
    var identifier: String? = DeviceUtil.getAppIdentify(context)

    /**
     * 手机应用版本
     */
    var appVersion: String? = AppInfoUtil.getVersionName(context)

    /**
     * 手机厂商及型号
     */
    var phoneMode: String? = Build.MODEL

    /**
     * 手机设备信息
     */
    var deviceName: String? = Build.DEVICE

    /**
     * 手机系统
     */
    var osVersion: String? = Build.VERSION.RELEASE

    /**
     * 手机渠道
     */
    var sourceId: String? = AppInfoUtil.getChannel(context)

    /**
     * 用户id
     */
    var userGuid = SharedPrefsHelper.getString(context, "user_guid_cache_key")

    /**
     * 已缓存的客户端ID
     */
    var clientId: String? = null

    /**
     * 租户ID
     */
    var tenantId: String = ""

    /**
     * IMEI
     */
    var imei = ""

    /**
     * OAID
     */
    val oaId = DeviceInfoManager.oaidState.oaid ?: ""

    /**
     * Android ID
     */
    val androidId =
        if (AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) DeviceUtils.getAndroidID() else ""

    /**
     * IP地址
     */
    val ip = NetworkInfo.getPublicIp()

    /**
     * API UserAgent
     */
    val userAgent = UserAgentReader.getUserAgent(context)

    /**
     * 手机的mac地址
     */
    val mac = ""

    /**
     * 外部配送渠道编码
     */
    var deliveryChannel: String? = null

    /**
     * 外部配送任务ID
     */
    var deliveryTaskId: String? = null
}
