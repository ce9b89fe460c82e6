/*
 * Holds the latest A/B test result for the OCR SDK and turns its version arguments into typed
 * feature switches. fetchConfig and checkOcrEnable put the city code from
 * HBRideOCRSdk.getCustomInfo into the shared customArgs map and ask AbTestManager for a result.
 * They store that result through setAbTestResult and post the callback to the main thread. The
 * getters read only that stored result, so they return their defaults until a request has
 * completed, and each one swallows exceptions and falls back to its default. isPhotoUrlNeeded
 * ignores the stored result and reads a cached result from AbTestManager for its own pair of ids.
 */
package com.hb.ride.ocr.config

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.hb.ride.ocr.HBRideOCRSdk
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.abtest.core.bean.AbTestResult

/**
 * 这个是管理ABTest配置。
 */
object AbTestConfig {

    /**
     * Last result handed to setAbTestResult, by either fetch method or directly; while it is null,
     * every versionArgs getter returns its default.
     */
    private var abTestResult: AbTestResult? = null
    /**
     * Extra layer arguments sent with each request, shared by both fetch methods and never
     * cleared, so a cityCode put once is still sent by later requests even when the custom info
     * later has none.
     */
    private val customArgs: MutableMap<String, String> = HashMap()

    @JvmStatic
    fun setAbTestResult(abTestResult: AbTestResult) {
        this.abTestResult = abTestResult
    }

    @JvmStatic
    fun fetchConfig(callback: (AbTestResult) -> Unit) {
        val config = HBRideOCRSdk.getCustomInfo()
        // Only a non-empty city code is added; a null config or an empty code leaves customArgs as
        // it was.
        if (null != config) {
            if (!TextUtils.isEmpty(config.cityCode)) {
                customArgs["cityCode"] = config.cityCode
            }
        }
        // The result is stored before the callback is posted, so getters called from inside the
        // callback already see the new values.
        AbTestManager.getSingleton().getAbTestResult(
            "202408121657251120",
            "202408121657255336",
            layerExtra = customArgs
        ) { result ->
            this@AbTestConfig.setAbTestResult(result)
            // Posted to the main looper, so the caller's callback runs on the UI thread whatever
            // thread AbTestManager answers on.
            Handler(Looper.getMainLooper()).post { callback(result) }
        }
    }

    @JvmStatic
    fun checkOcrEnable(callback: (Boolean) -> Unit) {
        // If the setup here throws, the exception is only printed and callback is never invoked.
        try {
            val config = HBRideOCRSdk.getCustomInfo()
            if (null != config) {
                if (!TextUtils.isEmpty(config.cityCode)) {
                    customArgs["cityCode"] = config.cityCode
                }
            }

            AbTestManager.getSingleton().getAbTestResult(
                "202408121657251120",
                "202408121657255336",
                layerExtra = customArgs
            ) { result ->
                this@AbTestConfig.setAbTestResult(result)
                // True only when the returned versionID equals this one id; a null versionID
                // becomes an empty string and so gives false.
                var enable: Boolean = TextUtils.equals(
                    result.versionID ?: "",
                    "202408121657255840"
                )
                Handler(Looper.getMainLooper()).post {
                    callback(enable)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否进行OCR预检
     *
     * @return 是否进行OCR预检
     */
    @JvmStatic
    fun isOcrPreCheckEnable(): Boolean {
        // parseBoolean gives true only for "true" in any letter case, so "1" or "yes" leave this
        // false.
        var enable = false
        try {
            if (null != abTestResult) {
                abTestResult?.run { versionArgs }?.let {
                    val enableValue = it["ocrPreCheckEnable"]
                    if (null != enableValue) {
                        enable = java.lang.Boolean.parseBoolean(enableValue)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return enable
    }

    /**
     * 获取OCR预检次数
     *
     * @return OCR预检次数
     */
    @JvmStatic
    fun getOcrPreCheckCount(): Int {
        // Stays 0 when there is no result, no versionArgs, no key or an empty value.
        var maxCount = 0
        try {
            if (null != abTestResult) {
                abTestResult?.let {
                    var countValue = it.versionArgs?.get("ocrPreCheckCount")
                    if (!TextUtils.isEmpty(countValue)) {
                        // A non-numeric value such as "3x" makes toInt throw
                        // NumberFormatException, which is printed and leaves maxCount at 0, while
                        // "3" gives 3.
                        maxCount = countValue?.toInt() ?: 0
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return maxCount
    }

    /**
     * 获取OCR预检延迟时间
     *
     * @return 延迟时间
     */
    @JvmStatic
    fun getOcrPreCheckDelaySeconds(): Long {
        // 500 is both the fallback and the value used when the key is missing; "800" gives 800,
        // and "abc" throws in toLong and leaves 500.
        var delaySeconds = 500L
        try {
            if (null != abTestResult) {
                abTestResult?.let {
                    var delayValue = it.versionArgs?.get(("ocrPreCheckDelaySeconds"))
                    if (!TextUtils.isEmpty(delayValue)) {
                        delaySeconds = delayValue?.toLong() ?: 500
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return delaySeconds
    }

    /**
     * 获取拉普拉斯阈值
     */
    @JvmStatic
    fun getEnableLaplaceThresholds(): Int {
        // -1 marks an absent, empty or non-numeric value; for example "120" gives 120.
        var enableValue = -1
        try {
            if (null != abTestResult) {
                abTestResult?.let {
                    var value = it.versionArgs?.get(("enable_laplace_thresholds"))
                    if (!TextUtils.isEmpty(value)) {
                        enableValue = value?.toInt() ?: -1
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return enableValue
    }

    @JvmStatic
    fun isCaptureEnabled(): Boolean {
        var enable = false;
        try {
            if (null != abTestResult) {
                abTestResult?.let {
                    var enableValue = it.versionArgs?.get("enableCapture")
                    // An empty value is skipped; any value other than "true" in some letter case
                    // gives false.
                    if (!TextUtils.isEmpty(enableValue))
                        enable = java.lang.Boolean.parseBoolean(enableValue);
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return enable;
    }

    @JvmStatic
    fun isInfoShown(): Boolean {
        var enable: Boolean = false
        try {
            if (null != abTestResult) {
                abTestResult?.run { versionArgs }?.let {
                    // Read the same way as in isOcrPreCheckEnable; a missing key gives false.
                    var enableValue = it["is_info_show"]
                    if (null != enableValue) {
                        enable = java.lang.Boolean.parseBoolean(enableValue)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return enable
    }

    /**
     * 是否需要上传图片
     */
    @JvmStatic
    fun isPhotoUrlNeeded(context: Context?): Boolean {
        // Without a context no cache lookup is possible, so the answer is false.
        if (null == context) {
            return false
        }

        // Uses AbTestManager's cached result for these ids rather than the stored abTestResult,
        // and passes empty maps as the extra arguments.
        val cachedAbTestResult = AbTestManager
            .getSingleton()
            .getABTestCacheResultWithId(
                context,
                "202406071754545854",
                "202406111413513609",
                LinkedHashMap(),
                LinkedHashMap()
            )
        try {
            // A cached versionID equal to the second id passed to the lookup means the photo URL
            // is not needed.
            if ("202406111413513609" == cachedAbTestResult.versionID) {
                return false
            }

            // A null versionArgs makes !! throw; the catch prints it and the method falls through
            // to return false.
            val versionArgs = cachedAbTestResult.versionArgs!!
            val isNeedPhotoUrl = versionArgs["isNeedPhotoUrl"]
            // A missing or empty isNeedPhotoUrl means false; otherwise only "true" in any letter
            // case gives true.
            if (null == isNeedPhotoUrl || TextUtils.isEmpty(isNeedPhotoUrl)) {
                return false
            }
            return java.lang.Boolean.parseBoolean(isNeedPhotoUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

}
