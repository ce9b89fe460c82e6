/*
 * Small helpers for the A/B SDK: the app version, a device id kept in preferences, bounds for the
 * request timeout, a same-day check used by the reporter's batching, and choosing the API name.
 * Each method stands alone, and none keeps state except the stored id.
 */
package com.cytavel.abtest.core.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.publicbundle.preference.PreferenceHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 工具类
 */
object AbUtils {

    private const val DATE_PATTERN = "yyyy-MM-dd"

    /**
     * 版本 versionName
     */
    @JvmStatic
    fun getVersionName(context: Context?): String {
        var packageInfo: PackageInfo? = null
        try {
            // A null context throws here, since only NameNotFoundException is caught; a missing
            // package leads to unknown.
            packageInfo = context!!.packageManager.getPackageInfo(context.packageName, 0)
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return if (packageInfo != null) {
            packageInfo.versionName + ""
        } else "unknown"
    }

    /**
     * 设备ID
     */
    @JvmStatic
    fun getSsid(context: Context): String {
        var ssid = PreferenceHelper.getInstance(context).getString("sp_app_ssid")
        // A missing or empty saved id is replaced by a random UUID without dashes, 32 hex
        // characters, saved so later calls return it.
        if (TextUtils.isEmpty(ssid)) {
            ssid = UUID.randomUUID().toString().replace("-", "")
            PreferenceHelper.getInstance(context).putString("sp_app_ssid", ssid)
        }
        return ssid!!
    }

    /**
     * @param timeout 请求超时时间
     * @param experiment 缺省实验
     */
    @JvmStatic
    fun resolveTimeout(timeout: Long = 500L, experiment: Experiment? = null): Long {
        // The given value is bounded first: -1 becomes 500 and 8000 becomes 5000, while 0 and 1200
        // pass through.
        var timeOut = if (timeout < 0L) {
            500L
        } else {
            if (timeout > 5000L) 5000L else timeout
        }
        // 实验配置了超时时间则优先使用
        if (experiment != null && experiment.timeout > 0) {
            timeOut = experiment.timeout
        }
        return timeOut
    }

    /**
     * @param lastTime 最近记录时间
     */
    fun isToday(lastTime: Long): Boolean {
        return dayDiff(SimpleDateFormat(DATE_PATTERN, Locale.getDefault()), lastTime) == 0
    }

    /**
     * 时间比较
     */
    private fun dayDiff(format: SimpleDateFormat, lastTime: Long): Int {
        return try {
            // Formatting and parsing again with the date-only pattern cuts both times to local
            // midnight, so the result is whole days: a time from yesterday gives -1, one from
            // today gives 0.
            val dateLast: Date = format.parse(format.format(Date(lastTime)))
            val dateNow = format.parse(format.format(Date()))
            val beginIndex: Int = ((dateLast.time - dateNow.time) / (24 * 60 * 60 * 1000)).toInt()
            beginIndex
        } catch (exception: ParseException) {
            // A parse failure returns 0, so isToday reports true.
            HiUbtManager.getInstance().trackEvent(CustomUbtEvent("dataCompare: ${exception.message}", "ab_exception_info"))
            0
        }
    }

    /**
     * 根据是否传入实验标识返回对应接口名
     */
    @JvmStatic
    fun getResultApi(experimentKey: String?): String {
        // A null key picks the batch API; any other value, even an empty string, picks the single
        // API.
        return if (experimentKey == null) {
            "get.ab.batch.result"
        } else {
            "get.ab.single.result"
        }
    }
}
