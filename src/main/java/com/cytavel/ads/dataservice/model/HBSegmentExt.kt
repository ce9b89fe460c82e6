/*
 * Carries segment extension data, meaning background content details and slot size, across Android
 * parcels. Nullable ints and floats are written as 0 when null, so after a round trip they come
 * back as 0 rather than null.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class HBSegmentExt(
    var usageScenario: String? = null,//	string 使用场景
    var linkageType:String? = null,//	string 联结类型
    var backgroundUrl: String? = null,//	string 背景内容的下载路径
    var backgroundType: Int? = null,//	int 背景内容类型
    var backgroundMimeType: Int? = null, //int 背景内容格式
    var backgroundWidth: Int? = null,//int 背景内容宽度
    var backgroundHeight: Int? = null,//	int 背景内容高度
    var w: Float? = null,// 广告位宽度
    var h : Float? = null// 广告位高度
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<HBSegmentExt> {
        override fun createFromParcel(parcel: Parcel): HBSegmentExt {
            return HBSegmentExt(parcel)
        }

        override fun newArray(size: Int): Array<HBSegmentExt?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads three strings, then four ints, then two floats, which is the same order writeToParcel
     * uses.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(usageScenario)
        parcel.writeString(linkageType)
        parcel.writeString(backgroundUrl)
        // A null value falls back to 0 because Parcel.writeInt needs a non-null value.
        parcel.writeInt(backgroundType?:0)
        parcel.writeInt(backgroundMimeType?:0)
        parcel.writeInt(backgroundWidth?:0)
        parcel.writeInt(backgroundHeight?:0)
        // w and h follow the same rule, with 0f as the fallback.
        parcel.writeFloat(w?:0f)
        parcel.writeFloat(h?:0f)
    }

    override fun describeContents(): Int {
        return 0
    }
}
