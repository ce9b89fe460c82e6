/*
 * Contract for refreshing config modules: updateModules takes module codes, and results come back
 * through ConfigUpdateCallback as either a Throwable or a map of ModuleItem. The enum names the
 * update states: not updated, updating, failed and succeeded.
 */
package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.core.ModuleItem

internal interface ConfigUpdater {
    /**
     * 更新配置状态
     */
    enum class ModuleUpdateState {
        UN_UPDATED,
        UPDATING,
        UPDATE_FAILED,
        UPDATE_SUCCESS
    }

    fun updateModules(modules: Array<String>)

    interface ConfigUpdateCallback {
        fun onError(throwable: Throwable)
        fun onSuccess(moduleItems: Map<String, ModuleItem>)
    }

    /**
     * 请求封装类
     */
    data class RequestModel(
        val appCode: String,
        val platformCode: String,
        val appVersion: String,
        val _uuid: String?,
        val modules: List<BaseModuleInfo>,
        val cityCode: String?,
        val ssid: String?,
        val userGuid: String?,
        val action: String = "user.mobileconfig.getConfig"
    )

    /**
     * One module's request entry: its code, old app version, data version and optional gray key
     * versions.
     */
    data class BaseModuleInfo(
        val moduleCode: String,
        val oldAppVersion: String?,
        val dataVersion: Int,
        val grayList: List<GrayModel>?
    )

    data class GrayModel(val keyCode: String, val grayVersion: Int)
}
