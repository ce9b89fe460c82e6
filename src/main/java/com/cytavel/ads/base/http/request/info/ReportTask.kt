/*
 * Holds one report for an impression: its id, how many retries it has had (0 unless given) and its
 * callback info. As a data class, its equality and copy cover all three constructor properties.
 */
package com.cytavel.ads.base.http.request.info

import android.os.Parcel
import android.os.Parcelable

data class ReportTask(val impId: String?, var retryCount: Int = 0, var callBackInfos: CreativeCallBackInfos?) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. A null callBackInfos comes back as
     * null, and the CreativeCallBackInfos class loader lets the nested object be rebuilt.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readInt(),
            source.readParcelable<CreativeCallBackInfos>(CreativeCallBackInfos::class.java.classLoader)) {
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(impId)
        dest.writeInt(retryCount)
        dest.writeParcelable(callBackInfos, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportTask> = object : Parcelable.Creator<ReportTask> {
            override fun createFromParcel(source: Parcel): ReportTask = ReportTask(source)
            override fun newArray(size: Int): Array<ReportTask?> = arrayOfNulls(size)
        }
    }
}
