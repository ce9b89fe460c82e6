/*
 * Holds a splash sensor trigger config that fromMap builds from an untyped map and isValid checks.
 * The defaults (media type 0, sensor type -1, threshold and interval -1, null url) fail isValid,
 * so any map that cannot be parsed yields a config that is rejected.
 */
package com.cytavel.ads.trigger

/**
 * 开屏传感器触发配置，包含素材类型，素材地址，标题，描述，传感器类型，阀值，时间间隔
 */
class SensorTriggerConfig(
    var mediaType: Int = 0,// 素材类型，默认 0
    var mediaUrl: String? = null,
    var title: String? = null,
    var desc: String? = null,
    var sensorType: Int = -1, // 传感器类型，默认为 -1
    var threshold: Float = -1f,//阀值，默认为-1
    var interval: Int = -1,
) {
    /**
     * Every condition must hold: media type 0 to 2, a non-blank url, title and desc, a sensor type
     * of 5 or 6, and a positive threshold and interval.
     */
    fun isValid(): Boolean {
       return this.let {
            (it.mediaType == 0 || it.mediaType == 1 || it.mediaType==2)
                    && !it.mediaUrl.isNullOrBlank()
                    && !it.title.isNullOrBlank()
                    && !it.desc.isNullOrBlank()
                    && (TriggerTypeChecker.isShakeSlot(it.sensorType))
                    && it.threshold > 0
                    && it.interval > 0
        }
    }

    companion object Factory {

        fun createDefault(): SensorTriggerConfig {
            return SensorTriggerConfig()
        }

        fun fromMap(map: Map<*, *>?): SensorTriggerConfig {
            if (map == null || map.isEmpty()) return createDefault()
            return runCatching {
                // Numbers pass through toString and toFloatOrNull, so 1, 1.0 and "1" all parse,
                // and 1.9 truncates to 1. Any missing or unparsable key returns the default rather
                // than a partial config.
                val mediaType = map["mediaType"]?.toString()?.toFloatOrNull()?.toInt() ?: return createDefault()
                // as? String rejects values that are not strings, so a numeric url also yields the
                // default.
                val mediaUrl = map["mediaUrl"] as? String ?: return createDefault()
                val title = map["title"] as? String ?: return createDefault()
                val desc = map["desc"] as? String ?: return createDefault()
                val sensorType = map["sensorType"]?.toString()?.toFloatOrNull()?.toInt() ?: return createDefault()
                // The threshold comes from key "a" and stays a float. The interval comes from key
                // "t" and is truncated to Int.
                val threshold = map["a"]?.toString()?.toFloatOrNull() ?: return createDefault()
                val interval = map["t"]?.toString()?.toFloatOrNull()?.toInt() ?:return createDefault()
                SensorTriggerConfig(mediaType, mediaUrl, title, desc, sensorType, threshold, interval)
            }.getOrElse {
                    createDefault()
            }
        }
    }

}
