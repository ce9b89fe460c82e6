/*
 * Wraps a list of ad source beans for the marketing module and parcels it as a typed list.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class HBMarketingAdModuleBean(
    var adm: MutableList<HBAdSourcesBean>? = null
) : Parcelable {
    /**
     * A null list written by writeTypedList reads back as null, not as an empty list.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(HBAdSourcesBean.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeTypedList(adm)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HBMarketingAdModuleBean> =
            object : Parcelable.Creator<HBMarketingAdModuleBean> {
                override fun createFromParcel(source: Parcel): HBMarketingAdModuleBean = HBMarketingAdModuleBean(
                    source
                )

                override fun newArray(size: Int): Array<HBMarketingAdModuleBean?> = arrayOfNulls(size)
            }
     }
 }
