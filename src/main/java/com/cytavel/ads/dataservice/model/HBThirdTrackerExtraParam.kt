/*
 * Holds the extra values sent with third-party tracking reports: the requested and shown ad-slot
 * sizes as strings, the touch coordinates in view and screen space for press and release, and the
 * press and release timestamps. It implements Android Parcelable by hand. writeToParcel writes the
 * fourteen fields in declaration order. The Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 第三方监测上报的额外参数
 */
data class HBThirdTrackerExtraParam(
    // 广告位请求宽度
    var reqWidth: String? = "",
    // 广告位请求高度
    var reqHeight: String? = "",
    // 广告位展现宽度
    var adsWidth: String? = "",
    // 广告位展现高度
    var adsHeight: String? = "",
    // 点击按下时候广告View的 响应坐标系坐标x
    var clickDownX: Float = 0f,
    // 点击按下时候广告View的 响应坐标系坐标y
    var clickDownY: Float = 0f,
    // 点击弹起时候广告View的 响应坐标系坐标x
    var clickUpX: Float = 0f,
    // 点击弹起时候广告View的 响应坐标系坐标y
    var clickUpY: Float = 0f,
    // 点击按下时候广告View屏幕对应的坐标x
    var clickScreenDownX: Float = 0f,
    // 点击按下时候广告View屏幕对应的坐标y
    var clickScreenDownY: Float = 0f,
    // 点击弹起时候广告View屏幕对应的坐标x
    var clickScreenUpX: Float = 0f,
    // 点击弹起时候广告View屏幕对应的坐标y
    var clickScreenUpY: Float = 0f,
    // 点击按下时候的时间戳
    var clickDownTime: Long = 0,
    // 点击弹起时候的时间戳
    var clickUpTime: Long = 0
) : Parcelable {
    /**
     * Reads must match writeToParcel exactly in order and type: four strings, then eight floats,
     * then two longs. Moving or adding a field on only one side shifts every later value.
     * readString may return null, which the nullable size fields accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readLong(),
        parcel.readLong()
    ) {
    }

    /**
     * A new field needs a write here and a read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reqWidth)
        parcel.writeString(reqHeight)
        parcel.writeString(adsWidth)
        parcel.writeString(adsHeight)
        parcel.writeFloat(clickDownX)
        parcel.writeFloat(clickDownY)
        parcel.writeFloat(clickUpX)
        parcel.writeFloat(clickUpY)
        parcel.writeFloat(clickScreenDownX)
        parcel.writeFloat(clickScreenDownY)
        parcel.writeFloat(clickScreenUpX)
        parcel.writeFloat(clickScreenUpY)
        parcel.writeLong(clickDownTime)
        parcel.writeLong(clickUpTime)
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HBThirdTrackerExtraParam> {
        override fun createFromParcel(parcel: Parcel): HBThirdTrackerExtraParam {
            return HBThirdTrackerExtraParam(parcel)
        }

        /**
         * Parcel calls this to allocate typed arrays; every slot starts as null until filled.
         */
        override fun newArray(size: Int): Array<HBThirdTrackerExtraParam?> {
            return arrayOfNulls(size)
        }
    }

}
