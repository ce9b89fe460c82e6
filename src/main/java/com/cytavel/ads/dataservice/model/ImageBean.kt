/*
 * Describes an image by url and pixel width and height so it can pass through Android Parcels.
 * writeToParcel writes url, width and height in that order. The Parcel constructor, reached via
 * CREATOR, reads them back in the same order.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 图片
 */
data class ImageBean(var url: String? = null, var width: Int = 0, var height: Int = 0) :
    Parcelable {

    /**
     * The read order must match writeToParcel. A null url survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageBean> {
        override fun createFromParcel(parcel: Parcel): ImageBean {
            return ImageBean(parcel)
        }

        override fun newArray(size: Int): Array<ImageBean?> {
            return arrayOfNulls(size)
        }
    }

}
