/*
 * Fills a request's action, app and device fields, in that order. App and device info are each
 * built once, on first use, and reused for later requests. Device info also has its geo, IP and
 * connection type refreshed on every fill.
 */
package com.cytavel.ads.base.http.request

import android.content.Context
import com.cytavel.ads.base.http.request.impl.ActionImpl
import com.cytavel.ads.base.http.request.impl.AppInfoImpl
import com.cytavel.ads.base.http.request.impl.DeviceInfoImpl
import com.cytavel.ads.base.http.request.info.AppInfo
import com.cytavel.ads.base.http.request.info.DeviceInfo
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AndroidIdHelper
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.util.GeoInfoProvider
import com.cytavel.ads.util.NetworkInfoHelper
import com.cytavel.networking.http.core.ActionValue

internal class AutoWireImpl(var context: Context) {

    /**
     * App信息 懒加载
     */
    private val appInfoLazy = lazy { AppHelper.instance.buildAppInfo(context) }
    private fun getAppInfo(): AppInfo {
        return appInfoLazy.value
    }

    /**
     * 设备信息 懒加载
     */
    private val deviceInfoLazy = lazy { AndroidIdHelper.instance.buildDeviceInfo(context) }
    private fun getDeviceInfo(): DeviceInfo {
        return deviceInfoLazy.value
    }

    /**
     * 对于开发者传入的Model中的字段 按需进行填值
     */
    fun fillRequest(requestModel: BaseRequest) {
        // The request must implement ActionImpl, AppInfoImpl and DeviceInfoImpl. If it lacks one,
        // that cast throws ClassCastException and the fills after it do not run.
        fillAction(requestModel as ActionImpl)
        fillAppInfo(requestModel as AppInfoImpl)
        fillDeviceInfo(requestModel as DeviceInfoImpl)
    }

    /**
     * 填充Action
     */
    private fun fillAction(impl: ActionImpl) {
        // Reads ActionValue from the request's runtime class. If the annotation is absent, action
        // is set to null, replacing any earlier value.
        val value = impl::class.java.getAnnotation(ActionValue::class.java)
        impl.action = value?.value
    }

    /**
     * 填充app信息
     */
    private fun fillAppInfo(impl: AppInfoImpl) {
        impl.app = getAppInfo()
    }

    /**
     * 填充device信息
     */
    private fun fillDeviceInfo(impl: DeviceInfoImpl) {
        // Geo from adsConfig wins; GeoInfoProvider is asked only when adsConfig returns null.
        getDeviceInfo().geo = AdsManager.instance.adsConfig.getGeoInfo() ?: GeoInfoProvider.instance.getGeoInfo()
        getDeviceInfo().apply {
            ip = NetworkInfoHelper.getIp(context)
            connectionType = NetworkInfoHelper.getConnectionType(context)
        }
        // Every request receives this same cached object, so later fills change what earlier
        // requests hold.
        impl.device = getDeviceInfo()
    }

}
