/*
 * Starts location-based info collection at most once per process, and only when the user has
 * agreed to the privacy policy and the cached AB test result turns it on. startCollection checks
 * both conditions, sets the started flag, then passes the time, distance and batch settings to
 * InfoCollectionManager.
 */
package com.cytavel.map.splash

import android.content.Context
import android.util.Log
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.publicbundle.util.DeviceUtils
import com.cytavel.map.collection.InfoCollectionManager

object InfoCollectionGate {

    /**
     * Set only after a start goes through, so a call made before consent or while the test is off
     * can try again later.
     */
    private var started = false

    /**
     * 信息采集入口，内部完成开关判断
     * @param intervalTime 时间间隔 毫秒
     * @param intervalDistance 距离间隔 米
     * @param batchSize 批量大小
     */
    fun startCollection(
        context: Context?,
        intervalTime: Long = 5 * 60 * 1000L,
        intervalDistance: Float = 30f,
        batchSize: Int = 30
    ) {
        if (!started && context != null) {
            if (DeviceUtils.isPrivacyAgreed(context) && isCollectionEnabled(context)) {
                Log.d("HLMapSplash","信息采集灰度开启")
                started = true
                InfoCollectionManager.start(context, intervalTime, intervalDistance, batchSize)
            }else{
                Log.d("HLMapSplash","信息采集灰度未开启")
            }
        }
    }

    /**
     * AB灰度是否开启信息采集
     */
    fun isCollectionEnabled(context: Context): Boolean {
        val abTestResult = AbTestManager.getInstance().getABTestCacheResultWithId(
            context,
            "202207091621501961",
            "202207091639298152"
        )
        // The cached version ID must equal the enabled version, and its isOpen argument must parse
        // to 1.
        return abTestResult.versionID.orEmpty()
            .equals("202207091639298152") && abTestResult.versionArgs?.get("isOpen")
            ?.toIntOrNull() == 1
    }
}
