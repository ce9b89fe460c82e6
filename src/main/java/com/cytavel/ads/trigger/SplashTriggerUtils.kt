/*
 * Decides whether a splash creative's sensor trigger is active, and builds the matching trigger
 * id, trigger info and media url. computeTriggerState is the single gate. It returns TRIGGERED
 * only for trigger type 5 or 6, with ads enabled and triggering enabled for the given isCold flag.
 * Once the SDK is initialized, the device must also have motion sensors. resolveTriggerId,
 * buildTriggerInfo and isTriggered all branch on its result.
 */
package com.cytavel.ads.trigger

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdTriggerInfo
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ExtConfigHolder
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.splash.sensor.SensorRegistry
import java.util.HashMap

/**
 * 开屏触发工具方法，包含触发id组装、触发信息构建、触发状态判断以及素材地址获取
 */

object SplashTriggerUtils {

/**
 * State codes returned by computeTriggerState; callers compare only against TRIGGERED.
 */
private const val NONE = -1
private const val TRIGGERED = -2

/**
 * Valid only when text, icon and description are all non-blank and the image type is 0, 1 or 2; a
 * null info is invalid. The inner let computes the failure case and the outer one negates it.
 */
fun isTriggerInfoValid(triggerInfo: HBAdTriggerInfo?): Boolean = triggerInfo?.let {
    it.triggerText.isNullOrBlank() || it.triggerIcon.isNullOrBlank() || it.triggerDescription.isNullOrBlank() || (it.triggerImageType != 0 && it.triggerImageType != 1 && it.triggerImageType != 2)
}?.let {
    it.not()
} ?: false

private fun isTriggerTypeSupported(hbAdBean: HBAdCreativeBean?): Boolean =
    TriggerTypeChecker.isSensorSlot(hbAdBean?.ext?.openScreenConfig?.triggerType)

/**
 * 组装开屏触发广告的触发id（5，6传感器触发）
 */

fun buildTriggerParams(hbAdBean: HBAdCreativeBean?, isCold: Boolean): HashMap<String, String> =
    HashMap<String, String>().apply {
        // The id is put even when it is empty, so the map always holds exactly one entry.
        resolveTriggerId(hbAdBean, isCold).let {
            put("sensor_trigger_id", it)
            AdLog.log(
                "sensor_trigger_id: $it", tag = "HBAndroidMobileAds_Splash"
            )
        }
    }

private fun resolveTriggerId(hbAdBean: HBAdCreativeBean?, isCold: Boolean): String {
    if (hbAdBean == null) return ""
    val sensorType = hbAdBean.ext?.openScreenConfig?.triggerType

    // Non-sensor types get an empty id. A sensor type that is not triggered gets the fixed default
    // id, and a triggered one gets the configured id.
    return if (TriggerTypeChecker.isShakeSlot(sensorType)) {
        // 未触发时使用固定的默认触发id
        when (computeTriggerState(hbAdBean, isCold)) {
            TRIGGERED -> ExtConfigHolder.getConfig().triggerId
            else -> "202504141036416719"
        }
    } else ""
}
/**
 * 开屏触发广告的触发文案、触发icon、触发描述、图片类型 (5，6传感器触发)
 */
fun buildTriggerInfo(hbAdBean: HBAdCreativeBean?, isCold: Boolean): HBAdTriggerInfo? {
    if (hbAdBean == null) return null
  // Returns null unless triggered. The fields are copied straight from the ext config without
  // checks, so the result can be passed to isTriggerInfoValid.
  return when(computeTriggerState(hbAdBean, isCold)){
        TRIGGERED->{
            ExtConfigHolder.getConfig().run {
                HBAdTriggerInfo(
                    triggerText = this.triggerText,
                    triggerIcon = this.triggerIcon,
                    triggerDescription = this.triggerDescription,
                    triggerImageType = this.triggerImageType
                )
            }
        }
        else -> null
    }
}

/**
 * 开屏触发广告是否开启 (5，6传感器触发)
 */

fun isTriggered(hbAdBean: HBAdCreativeBean?, isCold: Boolean): Boolean {
    // Same as computeTriggerState(...) == TRIGGERED.
    return !(computeTriggerState(hbAdBean, isCold) != TRIGGERED)
}

fun computeTriggerState(hbAdBean: HBAdCreativeBean?, isCold: Boolean): Int {
    if (hbAdBean == null) return NONE
    // A missing trigger type counts as not triggered.
    val sensorType = hbAdBean.ext?.openScreenConfig?.triggerType ?: return NONE
    if (isTriggerTypeSupported(hbAdBean).not()) {
        return NONE
    }
    if (AdsManager.isAdEnabled().not()) return NONE

    // 已初始化时还需设备具备对应传感器
    val isTriggered = if (TriggerTypeChecker.isShakeSlot(sensorType)) {
        // Before initialization only the config flag decides; the motion-sensor check against the
        // application runs only once initialized.
        if (AdsManager.isInitialized()) {
            ExtConfigHolder.getConfig().isTriggerEnabled(isCold) && SensorRegistry.hasMotionSensors(
                AdsManager.getApplication()
            )
        } else {
            ExtConfigHolder.getConfig().isTriggerEnabled(isCold)
        }
    } else false

    return if (isTriggered) TRIGGERED else NONE
}


fun getMediaUrl(hbAdBean: HBAdCreativeBean?): String? {
    if (hbAdBean == null) return null
    // Creatives with a third partner return no url.
    if (hbAdBean.withThirdPartner()) return null
    // Video templates read the video url, and gif and image templates read the image url. Any
    // other template prefers the image url and falls back to video only when the image url is
    // null, so an empty image url is still returned.
    return when (hbAdBean.templateId) {
        "temp_video" -> {
            hbAdBean.modeSegment?.video?.videoUrl
        }

        "temp_gif", "temp_img" -> {
            hbAdBean.modeSegment?.image?.url
        }

        else -> {
            if (hbAdBean.modeSegment?.image?.url == null) {
                return hbAdBean.modeSegment?.video?.videoUrl
            }
            return hbAdBean.modeSegment?.image?.url
        }
    }
}
}
