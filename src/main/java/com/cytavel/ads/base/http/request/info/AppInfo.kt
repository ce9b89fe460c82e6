/*
 * Describes the app for requests: its version, package name and a system code. AutoWireImpl caches
 * one instance and hands it to every request. Parcelable lets the object pass between components.
 */
package com.cytavel.ads.base.http.request.info

import android.os.Parcel
import android.os.Parcelable

/**
 * App相关信息
 */
class AppInfo() : Parcelable {

    /**
     * 应用版本
     */
    var ver: String? = null

    /**
     * 包名
     */
    var packageName: String? = null

    /**
     * 系统平台
     */
    var systemCode: String? = "62"

    /**
     * this() sets systemCode to its default, but the value read from the parcel replaces it, even
     * when that value is null.
     */
    constructor(parcel: Parcel) : this() {
        ver = parcel.readString()
        packageName = parcel.readString()
        systemCode = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ver)
        dest.writeString(packageName)
        dest.writeString(systemCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field that the framework can find.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AppInfo> = object : Parcelable.Creator<AppInfo> {
            override fun createFromParcel(source: Parcel): AppInfo {
                return AppInfo(source)
            }

            override fun newArray(size: Int): Array<AppInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
