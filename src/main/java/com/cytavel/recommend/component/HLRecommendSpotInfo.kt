/*
 * Holds one recommended pickup spot, carries it between Android components as a Parcelable, and
 * builds the map library's RecommendSpotInfo from it through toGD. writeToParcel and
 * SpotInfoCreator must stay in step, writing and reading the same fields in the same order, with
 * the location handled by RecommendLatLng's own parcel code.
 */
package com.cytavel.recommend.component

import android.os.Parcel
import android.os.Parcelable
import com.amap.pickupspot.RecommendSpotInfo
import com.cytavel.recommend.model.RecommendLatLng

/** 推荐点信息实体 */
data class HLRecommendSpotInfo(
    val id: String,
    val title: String,
    val location: RecommendLatLng,
    val distance: Int,
    var cityName: String = "",
    var cityCode: String = "",
    var cityAdCode: String = "",
    val longAddr: String = "",
    val shortAddr: String = "",
    var countyName: String = ""
) : Parcelable {

    /** 转换为高德推荐点结构 */
    fun toGD() = RecommendSpotInfo().apply {
        // The labels are needed because the apply receiver has its own title, location and
        // distance; only these three are copied, so id and the address fields are dropped.
        title = this@HLRecommendSpotInfo.title
        location = this@HLRecommendSpotInfo.location.toALatLng()
        distance = this@HLRecommendSpotInfo.distance
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        location.writeToParcel(dest, flags)
        dest.writeInt(distance)
        dest.writeString(cityName)
        dest.writeString(cityCode)
        dest.writeString(cityAdCode)
        dest.writeString(longAddr)
        dest.writeString(shortAddr)
        dest.writeString(countyName)
    }

    private class SpotInfoCreator : Parcelable.Creator<HLRecommendSpotInfo> {
        /**
         * The reads must follow writeToParcel's order exactly, or every later field is shifted.
         */
        override fun createFromParcel(parcel: Parcel) = HLRecommendSpotInfo(
            id = parcel.readString(),
            title = parcel.readString(),
            location = RecommendLatLng.CREATOR.createFromParcel(parcel),
            distance = parcel.readInt(),
            cityName = parcel.readString(),
            cityCode = parcel.readString(),
            cityAdCode = parcel.readString(),
            longAddr = parcel.readString(),
            shortAddr = parcel.readString(),
            countyName = parcel.readString()
        )
        override fun newArray(size: Int): Array<HLRecommendSpotInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<HLRecommendSpotInfo> = SpotInfoCreator()
    }
}
