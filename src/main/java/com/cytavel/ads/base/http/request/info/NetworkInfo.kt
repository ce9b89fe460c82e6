/*
 * Describes a network connection as a nullable IP string and two integer codes. These are copied
 * to and from a Parcel in the fixed order ip, connectionType, carrier, and the reader and writer
 * must keep that order in step or the fields are misread.
 */
package com.cytavel.ads.base.http.request.info

import android.os.Parcel
import android.os.Parcelable

class NetworkInfo() : Parcelable {
    var ip: String? = null
    var connectionType = 0
    var carrier = 0
    constructor(parcel: Parcel) : this() {
        ip = parcel.readString()
        connectionType = parcel.readInt()
        carrier = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ip)
        parcel.writeInt(connectionType)
        parcel.writeInt(carrier)
    }
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NetworkInfo> {
        override fun createFromParcel(parcel: Parcel): NetworkInfo {
            return NetworkInfo(parcel)
        }

        override fun newArray(size: Int): Array<NetworkInfo?> {
            return arrayOfNulls(size)
        }
    }
}
