/*
 * Holds a city code and an area code and carries them between components as a Parcelable.
 */
package com.cytavel.ads.base.http.request.info

import android.os.Parcel
import android.os.Parcelable

/**
 * 地理编码信息
 */
data class ExtendGeoInfo(
        var cityCode: String? = null,    //城市编码
        var adCode: String? = null      //区域码
): Parcelable {
        /**
         * Reads cityCode then adCode, the order writeToParcel uses; null values come back as null.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(cityCode)
                parcel.writeString(adCode)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * The companion named CREATOR becomes the static field Android looks up to rebuild
         * instances.
         */
        companion object CREATOR : Parcelable.Creator<ExtendGeoInfo> {
                override fun createFromParcel(parcel: Parcel): ExtendGeoInfo {
                        return ExtendGeoInfo(parcel)
                }

                override fun newArray(size: Int): Array<ExtendGeoInfo?> {
                        return arrayOfNulls(size)
                }
        }
}
