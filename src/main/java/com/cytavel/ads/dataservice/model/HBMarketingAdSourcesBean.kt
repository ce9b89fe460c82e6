/*
 * Carries the image set and head-image settings of one marketing ad between Android components as
 * a Parcelable. The parcel constructor and writeToParcel must keep the same field order, since the
 * parcel stores no field names. isValidation checks that the images the chosen layout needs have
 * non-empty paths and reports the first gap through an optional callback. isChanged relies on the
 * custom equals, which compares only the four image beans and needHeadImage.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class HBMarketingAdSourcesBean(var multiMainImageBean: HBMarketingImageBean? = null,
                                    var multiLeftImageBean: HBMarketingImageBean? = null,
                                    var multiRightImageBean: HBMarketingImageBean? = null,
                                    var singleImageBean: HBMarketingImageBean? = null,
                                    var headImage: String? = "",//顶部图片
                                    var topColor: String? = "",//顶部图片 中心点位置颜色
                                    var multiType: Boolean = false,//true 表示多图 false 只有中间一张
                                    var needHeadImage: Boolean = false,//是否需要顶部的图片
                                    var marketingId: Int = 0) : Parcelable {
    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Booleans arrive as ints,
     * where only 1 maps to true, and a null image bean written by writeParcelable comes back as
     * null.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<HBMarketingImageBean>(HBMarketingImageBean::class.java.classLoader),
        source.readParcelable<HBMarketingImageBean>(HBMarketingImageBean::class.java.classLoader),
        source.readParcelable<HBMarketingImageBean>(HBMarketingImageBean::class.java.classLoader),
        source.readParcelable<HBMarketingImageBean>(HBMarketingImageBean::class.java.classLoader),
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        1 == source.readInt(),
        source.readInt()
    )

    override fun describeContents() = 0

    /**
     * Writes the four image beans first, then the two strings, then multiType and needHeadImage as
     * 1 or 0, then marketingId. Changing this order without changing the constructor corrupts
     * every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(multiMainImageBean, 0)
        writeParcelable(multiLeftImageBean, 0)
        writeParcelable(multiRightImageBean, 0)
        writeParcelable(singleImageBean, 0)
        writeString(headImage)
        writeString(topColor)
        writeInt((if (multiType) 1 else 0))
        writeInt((if (needHeadImage) 1 else 0))
        writeInt(marketingId)
    }

    /**
     * Checks the layout picked by multiType and stops at the first empty path. With needHeadImage
     * set, the head image is checked first, then the main, left and right paths in the multi
     * layout, or only the single image's path otherwise. A null bean counts as empty and yields a
     * null impid. The callback's flag is true only for a missing head image. Example: multiType
     * true, needHeadImage false, main path "a" and left path "" gives callback(false, left impid)
     * and returns false. On success the callback gets (false, null).
     */
    fun isValidation(result: ((result: Boolean, companion: String?) -> Unit)? = null): Boolean {
        if (multiType) {
            if (this.needHeadImage) {
                if (TextUtils.isEmpty(this.multiMainImageBean?.headImage)) {
                    result?.invoke(true, this.multiMainImageBean?.adm?.impid)
                    return false
                }
            }
            if (TextUtils.isEmpty(this.multiMainImageBean?.path)) {
                result?.invoke(false, this.multiMainImageBean?.adm?.impid)
                return false
            }
            if (TextUtils.isEmpty(this.multiLeftImageBean?.path)) {
                result?.invoke(false, this.multiLeftImageBean?.adm?.impid)
                return false
            }
            if (TextUtils.isEmpty(this.multiRightImageBean?.path)) {
                result?.invoke(false, this.multiRightImageBean?.adm?.impid)
                return false
            }
        } else {
            if (this.needHeadImage) {
                if (TextUtils.isEmpty(this.singleImageBean?.headImage)) {
                    result?.invoke(true, this.singleImageBean?.adm?.impid)
                    return false
                }
            }
            if (TextUtils.isEmpty(this.singleImageBean?.path)) {
                result?.invoke(false, this.singleImageBean?.adm?.impid)
                return false
            }
        }
        result?.invoke(false, null)
        return true
    }

    /**
     * A null last object counts as changed. Otherwise this is the negation of equals, so edits to
     * headImage, topColor, multiType or marketingId alone do not count as a change.
     */
    fun isChanged(lastObj: HBMarketingAdSourcesBean?): Boolean {
        if (lastObj == null) {
            return true
        }
        return this != lastObj
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as HBMarketingAdSourcesBean
        if (multiMainImageBean != other.multiMainImageBean) return false
        if (multiLeftImageBean != other.multiLeftImageBean) return false
        if (multiRightImageBean != other.multiRightImageBean) return false
        if (singleImageBean != other.singleImageBean) return false
        if (needHeadImage != other.needHeadImage) return false
        return true
    }

    override fun hashCode(): Int {
        var result = multiMainImageBean?.hashCode() ?: 0
        result = 31 * result + (multiLeftImageBean?.hashCode() ?: 0)
        result = 31 * result + (multiRightImageBean?.hashCode() ?: 0)
        result = 31 * result + (singleImageBean?.hashCode() ?: 0)
        result = 31 * result + (headImage?.hashCode() ?: 0)
        result = 31 * result + (topColor?.hashCode() ?: 0)
        result = 31 * result + multiType.hashCode()
        result = 31 * result + needHeadImage.hashCode()
        result = 31 * result + marketingId
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HBMarketingAdSourcesBean> = object : Parcelable.Creator<HBMarketingAdSourcesBean> {
            override fun createFromParcel(source: Parcel): HBMarketingAdSourcesBean = HBMarketingAdSourcesBean(source)
            override fun newArray(size: Int): Array<HBMarketingAdSourcesBean?> = arrayOfNulls(size)
        }
    }
}
