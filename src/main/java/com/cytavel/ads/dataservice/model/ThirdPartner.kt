/*
 * Parcelable record of a third partner, its app id and its ThirdPartnerUnit mappings. The mapping
 * list is written with writeTypedList and rebuilt with createTypedArrayList, after the two strings
 * in matching order.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class ThirdPartner(
    var thirdPartner: String? = null,
    var thirdPartnerAppId: String? = null,
    var unitMappings: List<ThirdPartnerUnit>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(ThirdPartnerUnit)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thirdPartner)
        parcel.writeString(thirdPartnerAppId)
        parcel.writeTypedList(unitMappings)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR becomes the static field Parcelable looks up.
     */
    companion object CREATOR : Parcelable.Creator<ThirdPartner> {
        override fun createFromParcel(parcel: Parcel): ThirdPartner {
            return ThirdPartner(parcel)
        }

        override fun newArray(size: Int): Array<ThirdPartner?> {
            return arrayOfNulls(size)
        }
    }
}
