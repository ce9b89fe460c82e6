/*
 * Parcelable holder for splash timing and cache limits, filled through its snake_case constructor
 * properties. The camelCase read-only properties turn those raw numbers into the values callers
 * use, such as a total timeout, days in milliseconds, or an interval scaled by 1000. The nested
 * HBSplashWaitTime carries three per-media wait values and is parcelled inside the outer object.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

class HBSplashTotalConfig(var real_time_waiting_time: Int = 0,
                          var real_time_waiting_count: Int = 0,
                          var third_tolerate_time: Int = 0,
                          var hot_splash_timeout: Int = 0,
                          var hot_splash_third_timeout: Int = 0,
                          var res_wait_times: HBSplashWaitTime? = null,

                          var cache_valid_day: Int = 0,
                          var cache_max_count: Int = 0,
                          var cache_expose_count: Int = 0,
                          var cache_expose_interval: Long = -1): Parcelable {
    val realTimeWaitCount: Int
        get() = real_time_waiting_count

    val realTimeWaitTime: Int
        get() = real_time_waiting_time

    //刷新广告
    val timeout: Long
        get() {
            // The total wait is the per-attempt time multiplied by the count, for example 500 × 3
            // = 1500. The multiplication is done in Int before widening to Long.
            return (real_time_waiting_time * real_time_waiting_count).toLong()
        }

    val thirdTimeout: Long
        get() = third_tolerate_time.toLong()

    //热启动下刷新广告
    val hotSplashTimeout: Long
        get() = hot_splash_timeout.toLong()

    //热启动下第三方开屏广告请求
    val hotSplashThirdTimeout: Long
        get() = hot_splash_third_timeout.toLong()

    /**
     * Converts days to milliseconds. The first three multiplications are Int; only the last one,
     * by 1000L, is Long. For example, 2 days gives 172800 × 1000 = 172,800,000.
     */
    val cacheValidDay: Long
        get() = cache_valid_day * 24 * 60 * 60 * 1000L

    val cacheMaxCount: Int
        get() = cache_max_count

    val cacheExposeCount: Int
        get() = cache_expose_count

    /**
     * Multiplies by 1000, so 5 becomes 5000. The default of -1 stays negative as -1000.
     */
    val cacheExposeInterval: Long
        get() = cache_expose_interval * 1000

    /**
     * Its three ints are read back in the order they are written. The named companion object
     * serves as the static CREATOR that Android looks up.
     */
    class HBSplashWaitTime(var temp_img: Int = 0, var temp_gif: Int = 0, var temp_video: Int = 0) : Parcelable {
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(temp_img)
            parcel.writeInt(temp_gif)
            parcel.writeInt(temp_video)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HBSplashWaitTime> {
            override fun createFromParcel(parcel: Parcel): HBSplashWaitTime {
                return HBSplashWaitTime(parcel)
            }

            override fun newArray(size: Int): Array<HBSplashWaitTime?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(real_time_waiting_time)
            writeInt(real_time_waiting_count)
            writeInt(third_tolerate_time)
            writeInt(hot_splash_timeout)
            writeInt(hot_splash_third_timeout)
            // A null res_wait_times can be written here. The constructor below reads it back with
            // HBSplashWaitTime's class loader.
            writeParcelable(res_wait_times, flags)
            writeInt(cache_valid_day)
            writeInt(cache_max_count)
            writeInt(cache_expose_count)
            writeLong(cache_expose_interval)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HBSplashTotalConfig> = object : Parcelable.Creator<HBSplashTotalConfig> {
            override fun createFromParcel(source: Parcel): HBSplashTotalConfig = HBSplashTotalConfig(source)
            override fun newArray(size: Int): Array<HBSplashTotalConfig?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. If either side is reordered
     * or changed alone, every later value is read out of step.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readParcelable<HBSplashWaitTime>(HBSplashWaitTime::class.java.classLoader),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readLong()
    )
}
