package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

/** One ad unit of a third-party network that stands for an in-house slot. */
data class ThirdPartnerUnit(var thirdPartnerAdUnitId: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thirdPartnerAdUnitId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ThirdPartnerUnit> {
        override fun createFromParcel(parcel: Parcel) = ThirdPartnerUnit(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ThirdPartnerUnit>(size)
    }
}
