/*
 * Describes one ad media item with its size and background mode, parcels it field by field, and
 * scales its design size to screen pixels through sizeToPx.
 */
package com.cytavel.ads.dataservice.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

data class HBMediaModel(
    var type: Int = 0, //默认图片
    var url: String? = null,
    var width:Int = 0,
    var height:Int= 0,
    var backgroundType:Int=0,//1 取背景全屏 0 不取体背景全屏
): Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    //是否背景全屏
    fun backgroundIsFullScreen():Boolean{
        return backgroundType ==1
    }
    //广告素材尺寸转换px，以750为设计宽度按屏幕宽度缩放
    fun sizeToPx(context:Context): Pair<Float,Float> {
        try {
            val w = width
            val h = height
            // Zero or negative sizes, or any exception, give (0f, 0f). Example: width 375 and
            // height 250 on a 1080 px wide screen give scale 0.5, fw 540 and fh 540 / 1.5 = 360,
            // so the aspect ratio is kept.
            if(w>0&&h>0){
                val scale = w.toFloat()/750
                val fw = context.resources.displayMetrics.widthPixels.toFloat()*scale
                val fh =  fw/(w.toFloat()/h)
                return Pair(fw,fh)
            }else{
                return Pair(0f,0f)
            }
        }catch (ex:Throwable){
            return Pair(0f,0f)
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order of the Parcel constructor.
        parcel.writeInt(type)
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(backgroundType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static creator field that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<HBMediaModel> {
        override fun createFromParcel(parcel: Parcel): HBMediaModel {
            return HBMediaModel(parcel)
        }

        override fun newArray(size: Int): Array<HBMediaModel?> {
            return arrayOfNulls(size)
        }
    }

}
