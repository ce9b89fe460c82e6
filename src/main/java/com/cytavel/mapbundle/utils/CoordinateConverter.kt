/*
 * Converts points between WGS-84, GCJ-02 and BD-09. WGS-84 and GCJ-02 are linked by an offset
 * built from the transformLat and transformLon polynomials and scaled on an ellipsoid; GCJ-02 and
 * BD-09 are linked by a small polar-form perturbation plus a fixed shift. The WGS-84/BD-09
 * conversions chain the two through GCJ-02. Every function is pure and returns a new HLCoordinate,
 * except that points outside the box come back as the same object.
 */
package com.cytavel.mapbundle.utils

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * WGS-84 / GCJ-02 / BD-09 坐标互转
 */
object CoordinateConverter {
    private const val pi = Math.PI
    /**
     * Multiplies degrees inside the sin and cos terms of the two BD-09 conversions.
     */
    private const val xPi = 52.35987755982988
    /**
     * Ellipsoid semi-major axis that, with eccentricitySquared, turns the polynomial offsets into
     * degrees.
     */
    private const val semiMajorAxis = 6378245.0
    private const val eccentricitySquared = 0.006693421622965943

    /**
     * The box is a rough rectangle. The GCJ-02 offset is applied only inside it, and points
     * outside are returned unchanged by the WGS-84/GCJ-02 conversions.
     */
    fun isOutOfChina(coordinate: HLCoordinate): Boolean {
        val latitude = coordinate.latitude
        val longitude = coordinate.longitude
        // The comparisons are strict, so a point exactly on an edge counts as inside.
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271
    }

    /**
     * The path goes through GCJ-02, so any error from the approximate GCJ-02 inverse carries into
     * the result.
     */
    fun bd09ToWgs84(coordinate: HLCoordinate): HLCoordinate {
        // A point that lands outside the box after the BD-09 step gets no GCJ-02 correction.
        return gcj02ToWgs84(bd09ToGcj02(coordinate))
    }

    fun wgs84ToBd09(coordinate: HLCoordinate): HLCoordinate {
        // Goes through GCJ-02 first, so a point outside the box gets only the BD-09 step.
        return gcj02ToBd09(wgs84ToGcj02(coordinate))
    }

    /**
     * 将 GCJ-02 坐标转换成 BD-09 坐标
     */
    fun gcj02ToBd09(coordinate: HLCoordinate): HLCoordinate {
        // Treats the degrees as a Cartesian pair: longitude is x, latitude is y.
        val x = coordinate.longitude
        val y = coordinate.latitude
        // The radius gets a latitude-dependent bump of at most 0.00002, and the angle below a
        // longitude-dependent twist of at most 0.000003 radians.
        val z = sqrt(x * x + y * y) + 0.00002 * sin(y * xPi)
        val theta = atan2(y, x) + 0.000003 * cos(x * xPi)
        // The fixed shift is added after leaving polar form, which is why bd09ToGcj02 removes it
        // first.
        val bdLng = z * cos(theta) + 0.0065
        val bdLat = z * sin(theta) + 0.006
        return HLCoordinate(latitude = bdLat, longitude = bdLng)
    }

    /**
     * 将 BD-09 坐标转换成GCJ-02 坐标
     */
    fun bd09ToGcj02(coordinate: HLCoordinate): HLCoordinate {
        // This reverses gcj02ToBd09 by removing the fixed shift first, then the radius and angle
        // terms. The result is an approximation, not an exact inverse.
        val x = coordinate.longitude - 0.0065
        val y = coordinate.latitude - 0.006
        // The perturbations are evaluated at the shifted BD-09 point rather than the GCJ-02 one,
        // which is where the inverse loses exactness.
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * xPi)
        val theta = atan2(y, x) - 0.000003 * cos(x * xPi)
        val gcjLng = z * cos(theta)
        val gcjLat = z * sin(theta)
        return HLCoordinate(latitude = gcjLat, longitude = gcjLng)
    }

    /**
     * 将 WGS-84 转成 GCJ-02
     */
    fun wgs84ToGcj02(coordinate: HLCoordinate): HLCoordinate {
        // Outside the box no offset is applied and the same object comes back.
        if (isOutOfChina(coordinate)) return coordinate
        val wgLat = coordinate.latitude
        val wgLon = coordinate.longitude
        // The offsets are computed from the point relative to (35, 105). For example, WGS-84
        // (39.9, 116.4) is passed in as (4.9, 11.4).
        var dLat = transformLat(HLCoordinate(latitude = wgLat - 35.0, longitude = wgLon - 105.0))
        var dLon = transformLon(HLCoordinate(latitude = wgLat - 35.0, longitude = wgLon - 105.0))
        val radLat = wgLat / 180.0 * pi
        var magic = sin(radLat)
        // The value 1 - e²·sin²(lat) is used below to scale metre offsets into degrees on the
        // ellipsoid.
        magic = 1 - eccentricitySquared * magic * magic
        val sqrtMagic = sqrt(magic)
        // The latitude offset is divided by the meridian radius of curvature a(1-e²)/magic^1.5,
        // times pi/180.
        dLat = dLat * 180.0 / (semiMajorAxis * (1 - eccentricitySquared) / (magic * sqrtMagic) * pi)
        // The longitude offset is divided by the radius of the latitude circle. It grows without
        // bound near the poles, but isOutOfChina excludes those points.
        dLon = dLon * 180.0 / (semiMajorAxis / sqrtMagic * cos(radLat) * pi)
        // The offsets are added here; gcj02ToWgs84 subtracts offsets of the same form.
        return HLCoordinate(latitude = wgLat + dLat, longitude = wgLon + dLon)
    }

    /**
     * 将 GCJ-02 转成 WGS-84
     */
    fun gcj02ToWgs84(coordinate: HLCoordinate): HLCoordinate {
        // The offset is evaluated at the GCJ-02 point as if it were WGS-84. The result comes from
        // mirroring, so it is accurate only to the offset's local variation.
        if (isOutOfChina(coordinate)) return coordinate
        val gcLat = coordinate.latitude
        val gcLon = coordinate.longitude
        var dLat = transformLat(HLCoordinate(latitude = gcLat - 35.0, longitude = gcLon - 105.0))
        var dLon = transformLon(HLCoordinate(latitude = gcLat - 35.0, longitude = gcLon - 105.0))
        val radLat = gcLat / 180.0 * pi
        var magic = sin(radLat)
        magic = 1 - eccentricitySquared * magic * magic
        val sqrtMagic = sqrt(magic)
        dLat = dLat * 180.0 / (semiMajorAxis * (1 - eccentricitySquared) / (magic * sqrtMagic) * pi)
        dLon = dLon * 180.0 / (semiMajorAxis / sqrtMagic * cos(radLat) * pi)
        // For example, gcLat 39.9014 with dLat 0.0014 gives mgLat 39.9028, and 2 × 39.9014 −
        // 39.9028 = 39.9000.
        val mgLat = gcLat + dLat
        val mgLon = gcLon + dLon
        // This takes one iteration of the inverse, gc - (gc + d) = gc - d. It does not round-trip
        // exactly with wgs84ToGcj02.
        return HLCoordinate(latitude = gcLat * 2 - mgLat, longitude = gcLon * 2 - mgLon)
    }

    /**
     * 纬度偏移量，入参为相对 (35, 105) 的偏移坐标
     */
    fun transformLat(coordinate: HLCoordinate): Double {
        val x = coordinate.longitude
        // For example, the point (35, 105) itself arrives as (0, 0), where every sine and root
        // term is 0 and the result is exactly -100.
        val y = coordinate.latitude
        // sqrt(abs(x)) keeps the root defined for points west of 105°.
        var ret: Double =
            -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * pi) + 20.0 * sin(2.0 * x * pi)) * 2.0 / 3.0
        ret += (20.0 * sin(y * pi) + 40.0 * sin(y / 3.0 * pi)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * pi) + 320 * sin(y * pi / 30.0)) * 2.0 / 3.0
        // The result is in the length unit of semiMajorAxis, since the callers divide it by a
        // radius built from that constant.
        return ret
    }

    /**
     * 经度偏移量，入参为相对 (35, 105) 的偏移坐标
     */
    fun transformLon(coordinate: HLCoordinate): Double {
        val x = coordinate.longitude
        // At the same (0, 0) input this returns exactly 300.
        val y = coordinate.latitude
        var ret: Double =
            300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * pi) + 20.0 * sin(2.0 * x * pi)) * 2.0 / 3.0
        // The first sine group matches transformLat, but these last two depend only on x, where
        // transformLat's depend only on y.
        ret += (20.0 * sin(x * pi) + 40.0 * sin(x / 3.0 * pi)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * pi) + 300.0 * sin(x / 30.0 * pi)) * 2.0 / 3.0
        return ret
    }

}
