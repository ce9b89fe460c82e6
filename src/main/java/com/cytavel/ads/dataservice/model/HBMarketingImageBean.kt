/*
 * Holds one marketing image entry (image path, a boolean type flag, discount image, top colour and
 * nested material) and moves it across Android parcels. writeToParcel and the Parcel constructor
 * must use the same field order, and equals compares the four plain fields only, leaving the
 * nested material out.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class HBMarketingImageBean(
  var path: String? = "",//图片地址
  var lottieType: Boolean = false, //广告类型
  var headImage: String? = "",//折扣图
  var topColor: String? = "",//顶部背景色
  var adm: HBAdSourcesBean?=null,//素材信息
) : Parcelable {
  /**
   * Reads the fields in exactly the order writeToParcel writes them; reordering either side shifts
   * every later value.
   */
  constructor(source: Parcel) : this(
    source.readString(),
    1 == source.readInt(),
    source.readString(),
    source.readString(),
    source.readParcelable(HBAdSourcesBean::class.java.classLoader)
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(path)
    // The boolean travels as an int, 1 or 0, which the constructor turns back into a boolean with
    // 1 ==.
    writeInt((if (lottieType) 1 else 0))
    writeString(headImage)
    writeString(topColor)
    writeParcelable(adm, 0)
  }

  //相等比较不包含素材信息
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as HBMarketingImageBean
    if (path != other.path) return false
    if (lottieType != other.lottieType) return false
    if (headImage != other.headImage) return false
    if (topColor != other.topColor) return false
    return true
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<HBMarketingImageBean> =
      object : Parcelable.Creator<HBMarketingImageBean> {
        override fun createFromParcel(source: Parcel): HBMarketingImageBean =
          HBMarketingImageBean(source)

        override fun newArray(size: Int): Array<HBMarketingImageBean?> = arrayOfNulls(size)
      }
  }
}
