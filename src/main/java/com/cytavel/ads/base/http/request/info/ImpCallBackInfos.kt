/*
 * Groups an impression id with a list of CreativeCallBackInfos as a Parcelable. Both properties
 * start as null and stay null until a caller assigns them.
 */
package com.cytavel.ads.base.http.request.info

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class ImpCallBackInfos() : Parcelable {
    var impId :String ?=null
    var creativeCallBackInfos: ArrayList<CreativeCallBackInfos> ?=null
    constructor(source: Parcel) : this() {

    }
    override fun describeContents(): Int {
       return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImpCallBackInfos> = object : Parcelable.Creator<ImpCallBackInfos> {
            override fun createFromParcel(source: Parcel): ImpCallBackInfos {
                return ImpCallBackInfos(source)
            }
            override fun newArray(size: Int): Array<ImpCallBackInfos?> {
                return arrayOfNulls(size)
            }
        }
    }
}
