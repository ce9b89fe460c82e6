/*
 * Holds the data for one ad source and its nested display, style, feedback and client-extra beans,
 * all made Parcelable so they can travel in an Android Parcel. Each class writes its fields in
 * writeToParcel and reads them back in its Parcel constructor by position, so the two orders must
 * match field for field. Booleans travel as 1/0 ints, lists as typed lists, nested beans as
 * parcelables, and the mapping and media-extra fields through Java serialization. Fields prefixed
 * with an underscore are set on the client and are parcelled along with the rest.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 广告请求对象
 * 一次广告的request表示一个数据对象
 *
 * 该对象需要序列化为parcelable
 */
data class HBAdSourcesBean(
    var impid: String? = null,
    var ext: AdSourcesExtBean? = null,
    var traceId: String? = null,
    var timestamp: String? = null,
    var creative: List<HBAdCreativeBean>? = null,
    var backupCreative: List<HBAdCreativeBean>? = null,
    var resourceMappings: HBResourceMappings? = null,
    var adAllianceMappings: AdAllianceMappings? = null,
    // 客户端附加透传字段
    var _requestSessionId: String? = null,
    var _businessExtra: BusinessExtra? = null,
    var _fromCache: Boolean = false
) : Parcelable {

    /**
     * Pairs a serialized media-extra map wrapper with a load session id; the Parcel form is the
     * serialized object first, then the string.
     */
    data class BusinessExtra(var mediaExtra: HashMapWrapper? = null, var loadSessionId: String? = null) :
        Parcelable {
        /**
         * readSerializable gives null when null was written, so the cast is to a nullable type; a
         * different serialized class would make the cast throw ClassCastException.
         */
        constructor(parcel: Parcel) : this(
            parcel.readSerializable() as HashMapWrapper?,
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(mediaExtra)
            parcel.writeString(loadSessionId)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android looks
         * up to rebuild it from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<BusinessExtra> {
            override fun createFromParcel(parcel: Parcel): BusinessExtra {
                return BusinessExtra(parcel)
            }

            override fun newArray(size: Int): Array<BusinessExtra?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HBAdSourcesBean> =
            object : Parcelable.Creator<HBAdSourcesBean> {
                override fun createFromParcel(source: Parcel) = HBAdSourcesBean(source)
                override fun newArray(size: Int) = arrayOfNulls<HBAdSourcesBean>(size)
            }
    }


    /**
     * Feedback entry whose type defaults to -1 when built without arguments; parcelled as an int,
     * then a nullable string.
     */
    data class AdFeedbackBean(
        var type: Int = -1,
        var text: String? = null
    ) : Parcelable {

        /**
         * Reads in the same order writeToParcel writes: type, then text.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            parcel.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AdFeedbackBean> {
            override fun createFromParcel(parcel: Parcel): AdFeedbackBean {
                return AdFeedbackBean(parcel)
            }

            override fun newArray(size: Int): Array<AdFeedbackBean?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * Four nullable strings, parcelled in declaration order.
     */
    data class AdStyleBean(
        var guid: String? = null,
        var createDate: String? = null,
        var supportVersion: String? = null,
        var styleStr: String? = null

    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )


        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(guid)
            parcel.writeString(createDate)
            parcel.writeString(supportVersion)
            parcel.writeString(styleStr)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AdStyleBean> {
            override fun createFromParcel(parcel: Parcel): AdStyleBean {
                return AdStyleBean(parcel)
            }

            override fun newArray(size: Int): Array<AdStyleBean?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Layout and display settings for the ad slot; all 24 properties are parcelled, ints and
     * floats by value, lists, strings and the pendant nullable.
     */
    data class AdSourcesExtBean(
        var specialType: Int = 0,
        var slotType: Int = 0,
        var width: Int = 0,
        var height: Int = 0,
        var pageId: String? = null,
        var moduleId: String? = null,

        var autoCarousel: Boolean = false,
        var carouselTime: Int = 0,

        var lineCount: Int = 0,
        var horizontalMargin: Int = 0,
        var verticalMargin: Int = 0,

        var gridWidth: Int = 0,
        var gridHeight: Int = 0,


        var _style: List<AdStyleBean>? = null,

        var openFeedback: Boolean = false,
        var feedbackTypes: List<AdFeedbackBean>? = null,

        // 当前广告实际生效的模块 id
        var validModuleId: String? = null,

        // 启屏浮层
        var clickEyeWidth: Float = 0f,
        var clickEyeHeight: Float = 0f,
        var headBackgroundImage: String? = null,
        var topSlideColor: String? = null,
        var backgroundImageUrl: String? = null,
        var columnSpace: Int = 0,
        var pendant: HBMediaModel? = null
    ) : Parcelable {

        /**
         * Every argument is read by position, so a new property has to be inserted at the same
         * spot here and in writeToParcel, or each later field would be read from the wrong bytes.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() == 1,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.createTypedArrayList(AdStyleBean),
            parcel.readInt() == 1,
            parcel.createTypedArrayList(AdFeedbackBean),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readParcelable(HBMediaModel::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(specialType)
            parcel.writeInt(slotType)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(pageId)
            parcel.writeString(moduleId)
            // Booleans go out as 1 or 0 and are read back with == 1, so any other int would read
            // as false.
            parcel.writeInt(if (autoCarousel) 1 else 0)
            parcel.writeInt(carouselTime)
            parcel.writeInt(lineCount)
            parcel.writeInt(horizontalMargin)
            parcel.writeInt(verticalMargin)
            parcel.writeInt(gridWidth)
            parcel.writeInt(gridHeight)
            // A null list is written as a count of -1 and createTypedArrayList returns null for
            // it, so null stays null rather than becoming empty.
            parcel.writeTypedList(_style)
            parcel.writeInt(if (openFeedback) 1 else 0)
            parcel.writeTypedList(feedbackTypes)
            parcel.writeString(validModuleId)
            parcel.writeFloat(clickEyeWidth)
            parcel.writeFloat(clickEyeHeight)
            parcel.writeString(headBackgroundImage)
            parcel.writeString(topSlideColor)
            parcel.writeString(backgroundImageUrl)
            parcel.writeInt(columnSpace)
            // writeParcelable records the class name before the content; a null pendant writes no
            // class and comes back as null on the read side, which loads the class with the
            // HBMediaModel class loader.
            parcel.writeParcelable(pendant, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AdSourcesExtBean> =
                object : Parcelable.Creator<AdSourcesExtBean> {
                    override fun createFromParcel(source: Parcel): AdSourcesExtBean {
                        return AdSourcesExtBean(source)
                    }

                    override fun newArray(size: Int): Array<AdSourcesExtBean?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Rebuilds the bean in exactly the order writeToParcel emits: impid, ext, traceId, timestamp,
     * both creative lists, the two serialized mappings, then the three client fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(AdSourcesExtBean::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(HBAdCreativeBean.CREATOR),
        parcel.createTypedArrayList(HBAdCreativeBean.CREATOR),
        parcel.readSerializable() as HBResourceMappings?,
        parcel.readSerializable() as AdAllianceMappings?,

        parcel.readString(),
        parcel.readParcelable(BusinessExtra::class.java.classLoader),
        parcel.readInt() == 1
    )

    override fun describeContents() = 0
    /**
     * Parses the timestamp string as a Long, so "1234" gives 1234; when it is null or not a whole
     * number such as "12a", the device clock in milliseconds is used instead.
     */
    fun serverTimestamp(): Long {
        return this.timestamp?.toLongOrNull() ?: System.currentTimeMillis()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(impid)
            // ext is written with its class name so the reader can restore it through the
            // AdSourcesExtBean class loader.
            writeParcelable(ext, 0)
            writeString(traceId)
            writeString(timestamp)
            // Both creative lists are read back with HBAdCreativeBean.CREATOR, so every element
            // must be that type.
            writeTypedList(creative)
            writeTypedList(backupCreative)
            // Both mappings go through Java serialization, so their types must be Serializable,
            // and the reader casts them back to the same classes.
            writeSerializable(resourceMappings)
            writeSerializable(adAllianceMappings)
            writeString(_requestSessionId)
            writeParcelable(_businessExtra, 0)
            // The cache flag travels as 1 or 0 and is the last value, matching the final read in
            // the Parcel constructor.
            writeInt((if (_fromCache) 1 else 0))
        }
    }
}
