/*
 * Carries the hybrid container's debug settings and load timings between screens as a Parcelable,
 * so the object can travel in an Intent extra or a fragment Bundle. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel is read back by
 * position. A field added to one side but not the other shifts every later read.
 */
package com.cytavel.bundlelibrary.phWeb.debug

import android.os.Parcel
import android.os.Parcelable

//debug包整个模块都用此bean对各种数据进行处理；如果修改一个字段，就得把全部相关代码改完
// 如果是是kotlin类型，增加默认值，同时实现parcelable接口

class DebugParams() : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Booleans come back from
     * bytes, where any nonzero value means true.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        title = parcel.readString()
        showTopBar = parcel.readByte() != 0.toByte()
        showProgressView = parcel.readByte() != 0.toByte()
        needDefaultErrorPage = parcel.readByte() != 0.toByte()
        loadingUrl = parcel.readString()
        // readValue restores the boxed Int, including null, because writeValue stored the type
        // along with the value. The safe cast gives null if the stored value is not an Int.
        loadingRes = parcel.readValue(Int::class.java.classLoader) as? Int
        resourceOptimizeOpen = parcel.readByte() != 0.toByte()
        containerReuseOpen = parcel.readByte() != 0.toByte()
        preRequestConfig = parcel.readString()
        offlineStatus = parcel.readValue(Int::class.java.classLoader) as? Int
        enableX5WebView = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        loadStartTimes = parcel.readLong()
        inWebViewTimes = parcel.readLong()
        loadSuccessTimes = parcel.readLong()
    }

    var url: String? = null

    var title: String? = null

    var showTopBar: Boolean = false

    var showProgressView: Boolean = false

    var needDefaultErrorPage: Boolean = false

    //H5加载失败的loading图片url
    var loadingUrl: String? = null

    //H5加载失败的loading图片本地资源
    var loadingRes: Int? = 0

    //资源优化是否开启
    var resourceOptimizeOpen: Boolean = false

    //容器复用是否开启
    var containerReuseOpen: Boolean = false

    var preRequestConfig: String? = null

    //离线包开关， 默认是关闭，0：关 1：开
    var offlineStatus:Int? = 0

    //x5容器，默认是关闭，false：关 true：开
    var enableX5WebView: Boolean? = false

    var loadStartTimes: Long = 0

    var inWebViewTimes: Long = 0

    var loadSuccessTimes: Long = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(title)
        // Each boolean is written as one byte: 1 for true, 0 for false.
        parcel.writeByte(if (showTopBar) 1 else 0)
        parcel.writeByte(if (showProgressView) 1 else 0)
        parcel.writeByte(if (needDefaultErrorPage) 1 else 0)
        parcel.writeString(loadingUrl)
        // The nullable fields use writeValue rather than writeInt so that a null survives the
        // round trip. For example, an offlineStatus of null is read back as null, not 0.
        parcel.writeValue(loadingRes)
        parcel.writeByte(if (resourceOptimizeOpen) 1 else 0)
        parcel.writeByte(if (containerReuseOpen) 1 else 0)
        parcel.writeString(preRequestConfig)
        parcel.writeValue(offlineStatus)
        parcel.writeValue(enableX5WebView)
        parcel.writeLong(loadStartTimes)
        parcel.writeLong(inWebViewTimes)
        parcel.writeLong(loadSuccessTimes)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery finds it as the static CREATOR field when it
     * rebuilds instances.
     */
    companion object CREATOR : Parcelable.Creator<DebugParams> {
        override fun createFromParcel(parcel: Parcel): DebugParams {
            return DebugParams(parcel)
        }

        override fun newArray(size: Int): Array<DebugParams?> {
            return arrayOfNulls(size)
        }
    }
}
