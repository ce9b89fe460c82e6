/*
 * Parcelable bean with splash ad element settings. Only the three constructor properties go
 * through a Parcel, written and read back in the same order. The extra properties declared in the
 * body are never written, so after unparcelling they hold their defaults (0f, false and an empty
 * id).
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class HBSplashElementBean(
        var adUnitId: String? = null,
        var logoImage: Int = 0,
        var defaultShowBottomView: Boolean = true
) : Parcelable {

    var smallLogoWidth:Float = 0f
    var smallLogoHeight:Float = 0f
    var smallLogoMarginTop:Float = 0f//小图logo的marginTop
    var hasHotSplash:Boolean = false//是否有热启动开屏广告
    var fromPageID:String = "" //来源页面

    /**
     * Reads the fields in the order writeToParcel writes them. Any stored int other than 1, not
     * just 0, gives defaultShowBottomView = false.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readInt(),
            1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(adUnitId)
            writeInt(logoImage)
            // The Boolean is stored as an int flag: true is written as 1 and false as 0.
            writeInt((if (defaultShowBottomView) 1 else 0))
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HBSplashElementBean> = object : Parcelable.Creator<HBSplashElementBean> {
            override fun createFromParcel(source: Parcel): HBSplashElementBean = HBSplashElementBean(source)
            override fun newArray(size: Int): Array<HBSplashElementBean?> = arrayOfNulls(size)
        }
    }
}
