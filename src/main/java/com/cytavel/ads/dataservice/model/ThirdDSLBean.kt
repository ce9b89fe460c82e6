/*
 * Parcelable wrapper for a single nullable style URL, written and read back as one string.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class ThirdDSLBean(
    var styleUrl: String? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(styleUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ThirdDSLBean> {
        override fun createFromParcel(parcel: Parcel): ThirdDSLBean {
            return ThirdDSLBean(parcel)
        }

        override fun newArray(size: Int): Array<ThirdDSLBean?> {
            return arrayOfNulls(size)
        }
    }
}
