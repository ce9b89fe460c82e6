/*
 * Experiment configuration deserialized with Jackson, which ignores unknown JSON fields, plus
 * local bookkeeping for caching. fixCacheExpireTime turns timeToLive into cacheExpireTime, which
 * isExperimentExpire later reads. It must run before the expiry check, or the empty default makes
 * every check report expired. markResultTypeFromCache records the data source using AbTestResult's
 * constants.
 */
package com.cytavel.abtest.core.bean

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.annotate.JsonProperty
import java.io.Serializable

// 忽略非法属性
@JsonIgnoreProperties(ignoreUnknown = true)
open class Experiment constructor(
    var experimentId: String = "",
    var experimentName: String? = null,
    var versionName: String? = null,
    var versionId: String = "",
    var timeout: Long = 0,                                             //超时时间
    var timeToLive: Long = 0,                                          //缓存时间
    var resultType: String? = null,
    var ubtResultType: String? = null,
    var configVersion: String = "",
    var localCacheTime: Long = 0L,
    var endTime: Long = 0,
    var experimentStatus: Int = 0,
    var stageId: Int = 1,
    var splitKey: String = "",
    var versionArgs: Map<String, String?>? = null,
    var endAppVersion: String? = "",
    var splitKeyType: String? = "",
    @get:JsonProperty("isMetrics")
    var isMetrics: Boolean? = true,
    @get:JsonProperty("isSync")
    var isSync: Boolean? = true
) : Serializable {
    /**
     * Holds an absolute expiry in epoch millis as text, or the sentinel "-1" or "-2" copied from
     * timeToLive.
     */
    var cacheExpireTime: String? = ""
    var localExperimentResultType = -1

    // 标记实验来源
    fun markResultType(type: Int) {
        localExperimentResultType = type
    }

    // 标记实验来源 从缓存中拿的实验
    fun markResultTypeFromCache() {
        // Anything except DEFAULT or 3, including the initial -1, becomes CACHE; those two values
        // become DEFAULT.
        if (localExperimentResultType != AbTestResult.DEFAULT
            && localExperimentResultType != 3
        ) {
            markResultType(AbTestResult.CACHE)
        } else {
            markResultType(AbTestResult.DEFAULT)
        }
    }

    /**
     * ---------------------------------
     * - 储存一个绝对误差时间用于判断本地缓存是否过期
     * ---------------------------------
     */
    fun fixCacheExpireTime() {
        // Example: timeToLive 60000 at time 1000 gives "61000". The sentinels -1 and -2 are stored
        // unchanged so the expiry check can recognise them.
        if (timeToLive != -1L && timeToLive != -2L) {
            cacheExpireTime = (System.currentTimeMillis() + timeToLive).toString()
        } else {
            cacheExpireTime = timeToLive.toString()
        }
    }

    /*
     * isExperimentFirstLoad
     * true 首次加载，走服务端实验场景
     * false 重新加载，走缓存场景
     * 用于-1模式下的缓存判断
     * ---------------------------------
     * ---------------------------------
     * - 判断缓存是否过期
     * ---------------------------------
     */
    fun isExperimentExpire(isExperimentFirstLoad: Boolean): Boolean {
        // 过期时间为空，缓存走过期
        if (cacheExpireTime.isNullOrBlank()) {
            return true
        }
        // 首次进入走联网
        if (cacheExpireTime == "-1") {
            return isExperimentFirstLoad
        }
        // 永久生效
        if (cacheExpireTime == "-2") {
            return false
        }
        try {
            // A non-numeric value makes toLong throw, which falls through to report expired.
            return System.currentTimeMillis() > cacheExpireTime!!.toLong()
        } catch (exception: Exception) { }
        return true
    }
}
