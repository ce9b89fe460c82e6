/*
 * Carries two sets of ad-tracking settings, a TrackerBean and a TrackerMonitorBean, between
 * Android components as Parcelables. Each class writes its fields in writeToParcel, and its Parcel
 * constructor reads them back in the same order, so the two must always be changed together.
 * Nested beans go through writeParcelable, which stores the class name so that the matching
 * CREATOR can rebuild them. A null bean or a null list comes back as null. TrackerMonitorBean
 * holds six TrackerMonitorUrlBean slots; each slot has its own URL list and HTTP method string,
 * alongside the bean-wide globalHttpMethod.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class TrackInfo(
    // 秒针监测链接
    var miaozhen: TrackerBean? = null,
    // 第三方监测链接
    var thirdMonitor: TrackerMonitorBean? = null
) : Parcelable {
    /**
     * Reads the two nested beans in the order writeToParcel wrote them. The class loader is needed
     * so that readParcelable can load the nested class named in the parcel and find its CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(TrackerBean::class.java.classLoader),
        parcel.readParcelable(TrackerMonitorBean::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nested beans get flag 0 rather than the incoming flags; none of their writeToParcel
        // methods reads flags, so the bytes written are the same either way.
        parcel.writeParcelable(miaozhen, 0)
        parcel.writeParcelable(thirdMonitor, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR because the Parcelable machinery looks it up by that
     * name when rebuilding a TrackInfo.
     */
    companion object CREATOR : Parcelable.Creator<TrackInfo> {
        override fun createFromParcel(parcel: Parcel): TrackInfo {
            return TrackInfo(parcel)
        }

        override fun newArray(size: Int): Array<TrackInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 秒针监测bean
     */
    data class TrackerBean(
        // 点击监测
        var clickTracker: String? = null,
        // 展示监测
        var exposeTracker: String? = null,
        // 监测范围
        var monitoringScope: List<String>? = null
    ): Parcelable {
        /**
         * A list written as null is read back as null, and an empty list comes back as an empty
         * ArrayList, so callers must still handle both cases.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList()
        ) {
        }

        /**
         * Field order here is click URL, expose URL, then scope, matching the constructor above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(clickTracker)
            parcel.writeString(exposeTracker)
            parcel.writeStringList(monitoringScope)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TrackerBean> {
            override fun createFromParcel(parcel: Parcel): TrackerBean {
                return TrackerBean(parcel)
            }

            override fun newArray(size: Int): Array<TrackerBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * 第三方监测bean
     */
    data class TrackerMonitorBean(
        // 全局默认请求的Http方法
        var globalHttpMethod: String? = null,
        // 点击监测信息
        var clickTrackers: TrackerMonitorUrlBean? = null,
        // 展示监测信息
        var exposeTrackers: TrackerMonitorUrlBean? = null,
        // 应用打开监测信息
        var appInstalledTrackers: TrackerMonitorUrlBean? = null,
        // 应用卸载监测信息
        var appUnInstalledTrackers: TrackerMonitorUrlBean? = null,
        // 唤端成功监测信息
        var appInvokeSuccessTrackers: TrackerMonitorUrlBean? = null,
        // 唤端失败监测信息
        var appInvokeFailedTrackers: TrackerMonitorUrlBean? = null,
        // 监测范围
        var monitoringScope: MutableList<String>? = null
    ): Parcelable {
        /**
         * Reads the method string, then the URL beans in this order: click, expose, installed,
         * uninstalled, invoke success, invoke failed. The scope list comes last. If two lines are
         * swapped here but not in writeToParcel, one event's URLs are silently restored under
         * another event with no error.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(TrackerMonitorUrlBean::class.java.classLoader),
            parcel.readParcelable(TrackerMonitorUrlBean::class.java.classLoader),
            parcel.readParcelable(TrackerMonitorUrlBean::class.java.classLoader),
            parcel.readParcelable(TrackerMonitorUrlBean::class.java.classLoader),
            parcel.readParcelable(TrackerMonitorUrlBean::class.java.classLoader),
            parcel.readParcelable(TrackerMonitorUrlBean::class.java.classLoader),
            parcel.createStringArrayList()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(globalHttpMethod)
            parcel.writeParcelable(clickTrackers, 0)
            parcel.writeParcelable(exposeTrackers, 0)
            parcel.writeParcelable(appInstalledTrackers, 0)
            parcel.writeParcelable(appUnInstalledTrackers, 0)
            parcel.writeParcelable(appInvokeSuccessTrackers, 0)
            parcel.writeParcelable(appInvokeFailedTrackers, 0)
            // Must stay last to match createStringArrayList at the end of the constructor.
            parcel.writeStringList(monitoringScope)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TrackerMonitorBean> {
            override fun createFromParcel(parcel: Parcel): TrackerMonitorBean {
                return TrackerMonitorBean(parcel)
            }

            override fun newArray(size: Int): Array<TrackerMonitorBean?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * 第三方监测URL bean
         */
        data class TrackerMonitorUrlBean(
            // 监测地址URL，支持宏替换
            var trackerUrls: MutableList<String>? = null,
            // 请求此URL的HTTP方法
            var specifyHttpMethod: String? = null
        ): Parcelable {
            /**
             * Reads the URL list first, then the per-URL HTTP method, mirroring writeToParcel
             * below; a null specifyHttpMethod round-trips as null.
             */
            constructor(parcel: Parcel) : this(
                parcel.createStringArrayList(),
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeStringList(trackerUrls)
                parcel.writeString(specifyHttpMethod)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Used by readParcelable in TrackerMonitorBean's constructor to rebuild each of the
             * six URL slots.
             */
            companion object CREATOR : Parcelable.Creator<TrackerMonitorUrlBean> {
                override fun createFromParcel(parcel: Parcel): TrackerMonitorUrlBean {
                    return TrackerMonitorUrlBean(parcel)
                }

                override fun newArray(size: Int): Array<TrackerMonitorUrlBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
