/*
 * Flags a mocked location when the speed between two consecutive fixes exceeds MAX_SPEED_MPS.
 * checkMockByMovement reads the previous point and timestamp from the sp_location preferences and
 * measures the distance with distanceMeters. It divides that distance by the elapsed time and
 * stores a new timestamp for the next call. distanceMeters solves the inverse geodesic problem on
 * an ellipsoid iteratively, using Vincenty's method.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.mocklocation

import android.content.Context
import android.util.Log
import com.cytavel.devicefingerprint.fingerprint.anti.e.LocationStore
import com.cytavel.publicbundle.preference.PreferenceHelper
import java.util.Date
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * 根据 连续两次 定位点的地理距离和时间差，计算出平均速度，与正常速度阈值比较，超过即认为是模拟定位。
 */
object LocationSpeedChecker {
    const val PREFS_NAME: String = "sp_location"
    const val KEY_NOW_LATITUDE: String =
        "key_ now_latitude"
    const val KEY_NOW_LONGITUDE: String =
        "key_now_longitude"
    const val KEY_COLLECT_TIME: String =
        "key_collect_time"
    const val KEY_LAST_COLLECT_TIME: String =
        "key_last_collect_time"
    private const val KEY_LAST_LATITUDE = "key_last_latitude"
    private const val KEY_LAST_LONGITUDE = "key_last_longitude"
    /**
     * Compared with a strict greater-than, so exactly 30 m/s still counts as normal.
     */
    const val MAX_SPEED_MPS: Int = 30
    private val TAG: String = "mocklocationxxx"

    fun checkMockByMovement(
        context: Context,
        latitude: Float,
        longitude: Float
    ): Boolean {
        val prefs = PreferenceHelper.getInstance(context, PREFS_NAME)

        val lastLat: Float = prefs.getFloat(KEY_LAST_LATITUDE)
        val lastLng: Float = prefs.getFloat(KEY_LAST_LONGITUDE)
        val lastTime: String =
            prefs.getString(KEY_LAST_COLLECT_TIME, "")

        // 第一次定位，无法判断
        if (lastLat == 0.0f && lastLng == 0.0f) {
            LocationStore.saveLocation(context, latitude, longitude)
            prefs.putString(
                KEY_LAST_COLLECT_TIME,
                Date().time.toString()
            )
            return false
        }

        val distance: Double = distanceMeters(
            lastLat,
            lastLng,
            latitude,
            longitude
        )

        // Measured from the timestamp stored by the previous call, so the speed covers the gap
        // between two calls, not between fix times reported by the framework.
        val timeDiffMillis =
            System.currentTimeMillis() - lastTime.toLong()
        LocationStore.saveLocation(context, latitude, longitude)
        // Stored before the zero check so that the next call always measures from this one.
        prefs.putString(
            KEY_LAST_COLLECT_TIME,
            Date().time.toString()
        )
        // Dividing by a zero Double would give Infinity for any nonzero distance, which would
        // exceed the threshold and flag a mock, or NaN for a zero distance.
        if (timeDiffMillis == 0L) {
            LocationStore.saveLocation(context, latitude, longitude)

            return false
        }


        val timeDiffSec = timeDiffMillis / 1000.0
        // Example: 600 m after 10,000 ms gives 10 s and 60 m/s, above 30, so the fix is flagged;
        // 200 m in the same time gives 20 m/s and passes. A NaN distance gives a NaN speed, which
        // never compares greater, so it passes.
        val speedMps = distance / timeDiffSec

        Log.e(TAG, "distance: " + distance + " meters, timeDiff: " + timeDiffMillis + " ms, speed: " + speedMps + " m/s")

        val isMocked = speedMps > MAX_SPEED_MPS

        if (isMocked) {
            Log.e(
                TAG,
                "检测到虚拟定位：速度异常，speed=$speedMps m/s"
            )
        } else {
            // 速度正常时保存当前点
            LocationStore.saveLocation(context, latitude, longitude)
        }

        return isMocked
    }

    /**
     * 计算两个经纬度之间的距离（米）
     */
    fun distanceMeters(
        lat1: Float,
        lng1: Float,
        lat2: Float,
        lng2: Float
    ): Double {
        // a is the ellipsoid's semi-major axis in meters and f its flattening; F = (1 - f) * a is
        // the semi-minor axis used for the final length.
        val a = 6378137.0
        val f = 1 / 298.257223563
        val F = (1 - f) * a


        val L = Math.toRadians(lng2.toDouble()) - Math.toRadians(lng1.toDouble())
        // U1 and U2 are reduced latitudes, and L is the longitude difference that lambda starts
        // from.
        val U1 = atan((1 - f) * tan(Math.toRadians(lat1.toDouble())))
        val U2 = atan((1 - f) * tan(Math.toRadians(lat2.toDouble())))
        val sinU1 = sin(U1)
        val cosU1 = cos(U1)
        val sinU2 = sin(U2)
        val cosU2 = cos(U2)

        var lambda = L
        var lambdaP: Double
        var iterLimit = 100
        var sinLambda: Double
        var cosLambda: Double
        var sinSigma = 0.0
        var cosSigma = 0.0
        var sigma = 0.0
        var sinAlpha = 0.0
        var cos2Alpha = 0.0
        var cos2SigmaM = 0.0
        // Refines lambda, the longitude difference on the auxiliary sphere, until two successive
        // values differ by at most 1e-12 or 100 passes have run.
        do {
            sinLambda = sin(lambda)
            cosLambda = cos(lambda)
            val temp1 = cosU2 * sinLambda
            val temp2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda
            sinSigma = sqrt(temp1 * temp1 + temp2 * temp2)
            if (sinSigma == 0.0) return 0.0  // 两点相同
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda
            sigma = Math.atan2(sinSigma, cosSigma)
            sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma
            cos2Alpha = 1 - sinAlpha * sinAlpha
            cos2SigmaM = cosSigma - 2 * sinU1 * sinU2 / cos2Alpha
            if (cos2SigmaM.isNaN()) cos2SigmaM = 0.0 // 赤道线处理
            val C = f / 16 * cos2Alpha * (4 + f * (4 - 3 * cos2Alpha))
            lambdaP = lambda
            lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)))
        } while (Math.abs(lambda - lambdaP) > 1e-12 && --iterLimit > 0)

        if (iterLimit == 0) {
            return Double.Companion.NaN // 不收敛
        }

        // uSq, A and B are series terms that turn the spherical arc sigma into the ellipsoidal
        // distance F * A * (sigma - deltaSigma).
        val uSq = cos2Alpha * (a * a - F * F) / (F * F)
        val A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)))
        val B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)))
        val deltaSigma =
            B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)))
        val s = F * A * (sigma - deltaSigma)

        return s // 返回距离（米）
    }

    fun getTag(): String {
        return TAG
    }
}
