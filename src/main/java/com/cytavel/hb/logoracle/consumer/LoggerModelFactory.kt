/*
 * Converts a LogEvent into the HBEventPb.LoggerModel protobuf that the file consumer writes. It
 * combines the event's own fields with app, OS, device, network and carrier details read from the
 * Context and Build. Five property keys that have dedicated model fields are stripped before the
 * remaining properties go into extraProperties. Every failure is turned into a null result.
 */
package com.cytavel.hb.logoracle.consumer

import android.content.Context
import android.os.Build
import com.cytavel.bundlelibrary.util.AppInfo
import com.cytavel.hb.logoracle.service.InfoProvider
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.proto.HBEventPb
import com.cytavel.hiubt.utils.DeviceUtils
import com.cytavel.hiubt.utils.NetworkStatusUtils
import java.text.SimpleDateFormat

object LoggerModelFactory {
    /**
     * Uses the default locale and time zone; SimpleDateFormat.format treats the Long as epoch
     * milliseconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Falls back to the raw millisecond value as a decimal string if formatting throws.
     */
    private fun formatTime(time: Long): String =
        try {
            dateFormat.format(time)
        } catch (e: Exception) {
            time.toString()
        }

    fun buildModel(
        mContext: Context,
        infoProvider: InfoProvider?,
        mEvent: LogEvent
    ): HBEventPb.LoggerModel? {

        try {


            // A null businessInfo becomes an empty map, so putAllBusinessInfo always receives a
            // map.
            val businessInfo = mEvent.businessInfo?.toMutableMap() ?: emptyMap()
            // Copying first means the removals do not alter the event's own property map; these
            // five keys get their own model fields below.
            val extraProperties =
                mEvent.eventProperty?.toMutableMap()
                    ?.apply {
                        remove("categoryId")
                        remove("pageId")
                        remove("moduleId")
                        remove("contentId")
                        remove("exposureTimes")
                    } ?: emptyMap()
            // 构建 LoggerModel 对象
            val loggerBuilder: HBEventPb.LoggerModel.Builder =
                HBEventPb.LoggerModel
                    .newBuilder()
                    .setLogTime(formatTime(mEvent.timeStamp)) // 设置日志时间
                    .setLogid(mEvent.logId) // 设置日志ID
                    .setEventId(mEvent.eventId) // 设置事件ID
                    .setPageId(mEvent.getPageId() ?: "") // 设置页面ID
                    .setButtonName(mEvent.getButtonName() ?: "") // 设置按钮名称
                    .setCategoryId(mEvent.categoryId)
                    .setModuleId(mEvent.getModuleId() ?: "")
                    .setContentId(mEvent.getContentId() ?: "")
                    .setExposureTimes(mEvent.getExposureTimes() ?: "") // 设置曝光次数
                    .putAllBusinessInfo(businessInfo) // 设置业务信息
                    .putAllExtraProperties(extraProperties) // 设置扩展属性
                    .setAppName(AppInfo.getAppName(mContext) ?: "") // 设置应用名称
                    .setAppVersion(AppInfo.getVersionName(mContext) ?: "") // 设置应用版本
                    .setOs("Android") // 设置操作系统
                    .setOsVersion(Build.VERSION.RELEASE) // 设置操作系统版本
                    .setManufacturer(Build.BRAND) // 设置设备品牌
                    .setDeviceModel(Build.MODEL) // 设置设备型号
                    .setNetwork(NetworkStatusUtils.getNetworkType(mContext)) // 设置网络状态
                    .setCarrier(DeviceUtils.getCarrier(mContext)) // 设置运营商
                    .setUserGuid(infoProvider?.getAppId() ?: "")
            return loggerBuilder.build() // 构建 LoggerModel 对象
        } catch (e: Exception) {
            // Protobuf setters reject null, so a null logId, eventId or similar value also ends
            // here, and callers then drop the event.
            return null
        }
    }
}
