/*
 * Describes one third-party ad unit and makes it Parcelable, so it can travel in a Bundle or
 * Intent. The parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

/** One ad unit of a third-party network that stands for an in-house slot. */
data class ThirdPartnerUnit(
    var thirdPartnerAdUnitId: String? = null,
    /** How the network's bid is priced for this unit (the bidding item's type). */
    var priceType: Int? = null,
    /** The unit's target price (the bidding item's ratio). */
    var targetPrice: Float? = null,
) : Parcelable {
    /**
     * The reads must follow the order of writeToParcel: id, priceType, targetPrice. A changed
     * order would mix up the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Float::class.java.classLoader) as Float?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thirdPartnerAdUnitId)
        parcel.writeValue(priceType)
        parcel.writeValue(targetPrice)
    }

    override fun describeContents() = 0

    /**
     * The Parcelable.Creator that Android looks up to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ThirdPartnerUnit> {
        override fun createFromParcel(parcel: Parcel) = ThirdPartnerUnit(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ThirdPartnerUnit>(size)
    }
}
