/*
 * Describes where an ad click may lead, such as an Android package, a WeChat mini program user
 * name and path, a deep link, a web link or an app store entry, and makes it Parcelable so it can
 * pass between Android components.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class HBJumpConfig(/**
         * 移动应用Android包名标识
         */
        var androidPkgName: String? = null,
        /**
         * 微信原始ID
         */
        var userName: String? = null,
        /**
         * 微信小程序拉起页面
         */
        var path: String? = null,
        /**
         * deplink 链接
         */
        var wakePortLink: String? = null,
        /**
         * h5地址
         */
        var link: String? = null,
        /**
         *  应用商店包名标识
         */
        var marketUrl: String? = null,
       /**
        * 是否先跳转 deep link 再打开 web 页
        */
        var bothJumpDpAndWeb: Boolean = false)
    : Parcelable {
        /**
         * Field order here must match writeToParcel, and the boolean is rebuilt from an int where
         * only 1 gives true, so any other value reads as false.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                1==parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(androidPkgName)
                parcel.writeString(userName)
                parcel.writeString(path)
                parcel.writeString(wakePortLink)
                parcel.writeString(link)
                parcel.writeString(marketUrl)
                // Encodes the flag as 1 or 0, the form the Parcel constructor tests against.
                parcel.writeInt( if (bothJumpDpAndWeb==true) 1 else  0)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Because the companion is named CREATOR, it is exposed as a static CREATOR field, which
         * is how Android finds the factory when unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<HBJumpConfig> {
                override fun createFromParcel(parcel: Parcel): HBJumpConfig {
                        return HBJumpConfig(parcel)
                }

                override fun newArray(size: Int): Array<HBJumpConfig?> {
                        return arrayOfNulls(size)
                }
        }
}
