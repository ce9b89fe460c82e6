/*
 * Holds a location (latitude, longitude, integer precision) plus four optional text fields as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the seven fields in the same
 * order, since a Parcel is read back strictly in the sequence it was written.
 */
package com.cytavel.ads.base.http.request.info

import android.os.Parcel
import android.os.Parcelable

class GeoInfo():Parcelable {
    var lat = 0.0
    var lon = 0.0
    var precision = 0
    var ad: String? = null
    var city: String? = null
    var timeDifference: String? = null
    var provider: String? = null

    constructor(parcel: Parcel) : this() {
        lat = parcel.readDouble()
        lon = parcel.readDouble()
        precision = parcel.readInt()
        ad = parcel.readString()
        city = parcel.readString()
        timeDifference = parcel.readString()
        provider = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeInt(precision)
        parcel.writeString(ad)
        parcel.writeString(city)
        parcel.writeString(timeDifference)
        parcel.writeString(provider)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because this companion is named CREATOR, it becomes a static field of GeoInfo, which is
     * where the Parcelable framework looks for the factory.
     */
    companion object CREATOR : Parcelable.Creator<GeoInfo> {
        override fun createFromParcel(parcel: Parcel): GeoInfo {
            return GeoInfo(parcel)
        }

        override fun newArray(size: Int): Array<GeoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
