/*
 * Holds a creative's video URL and size and makes it Parcelable. The fields are written and read
 * in the order URL, width, height.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

/** The video of a creative. */
data class VideoBean(var videoUrl: String? = null, var width: Int = 0, var height: Int = 0) : Parcelable {
    /**
     * Reads in the order that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoUrl)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VideoBean> {
        override fun createFromParcel(parcel: Parcel) = VideoBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<VideoBean>(size)
    }
}
