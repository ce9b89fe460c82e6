/*
 * Parcelable value that names an ad template by a string id, with constants for the known ids and
 * helpers that sort ids into groups. The id sets the list view type through its hash, and it is
 * written to and read back from a parcel as one string. The helpers mark ids as style-like,
 * multi-click or activity, or third-party native, and map an integer ad type to one of the
 * platform ad ids.
 */
package com.cytavel.ads.template.type

import android.os.Parcel
import android.os.Parcelable

data class TemplateType(var templateId: String) : Parcelable {

    /**
     * Reads back the single string that writeToParcel wrote; a null read becomes the text "null"
     * through toString.
     */
    constructor(source: Parcel) : this(source.readString().toString())

    /**
     * Delegates to viewTypeOf, so equal ids always map to the same view type.
     */
    fun getItemViewType(): Int = Companion.viewTypeOf(templateId)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(templateId)
    }

    companion object {
        const val TEMP_TEXT = "temp_text"
        const val TEMP_IMAGE = "temp_img"
        const val TEMP_IMG_TEXT = "temp_img_text"
        const val TEMP_GIF = "temp_gif"
        const val TEMP_LOTTIE = "temp_gif_json"
        const val TEMP_WEB = "temp_web"
        const val TEMP_DSL = "temp_style"
        const val TEMP_DSL_ACTIVITY = "temp_activity"
        const val TEMP_MULTI_CLICK = "temp_multi_click"

        const val TEMP_REWARD_SIGNIN_BANNER = "reward_signin_banner"
        const val TEMP_REWARD_RESULT_BANNER = "reward_result_banner"
        const val TEMP_REWARD_RESULT_BANNER_WITHNEXT = "reward_result_banner_withNext"


        const val TEMP_NATIVE_UNIFIED = "temp_native_unified"

        const val TEMP_VIDEO = "temp_video"



        //--------- 第三方广告 start -------------

        const val TEMP_PL_BANNER_AD = "_temp_banner_ad_"
        const val TEMP_PL_SPLASH_AD = "_temp_third_splash_ad_"
        const val TEMP_PL_FEED_AD = "_temp_feed_ad_"
        const val TEMP_INSERT_AD = "_temp_insert_ad_"

        @Deprecated("需要废弃beizi，此属性不再使用")
        const val TEMP_BEIZI_AD = "_temp_beizi_ad_"
        const val TEMP_EMPTY = "temp_empty"

        /**
         * Exposed as a static Java field so the Parcelable machinery can find CREATOR by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateType> = object : Parcelable.Creator<TemplateType> {
            override fun createFromParcel(source: Parcel): TemplateType = TemplateType(source)

            override fun newArray(size: Int): Array<TemplateType?> = arrayOfNulls(size)
        }

        /**
         * A null id or any other id gives false.
         */
        fun isMultiClickOrActivity(templateId: String?) =
            templateId == TEMP_MULTI_CLICK || templateId == TEMP_DSL_ACTIVITY

        fun viewTypeOf(templateId: String): Int = templateId.hashCode()

        /**
         * A third-party network's native template: any id other than the unified native one, the empty one
         * and the platform ad ids (`_temp_…_`); it is shown through the unified native template.
         */
        fun isThirdNativeTemplate(templateId: String?) =
            !templateId.isNullOrBlank() && templateId != TEMP_NATIVE_UNIFIED && templateId != TEMP_EMPTY &&
                !(templateId.startsWith("_temp_") && templateId.endsWith("_"))

        /**
         * Covers the two ids of isMultiClickOrActivity plus TEMP_DSL; null gives false.
         */
        fun isStyleLike(templateId: String?) =
            templateId == TEMP_DSL || templateId == TEMP_DSL_ACTIVITY || templateId == TEMP_MULTI_CLICK

        // 第三方广告类型对应的模板id
        fun templateIdForAdType(adType: Int): String? = when (adType) {
            // Example: ad type 7 maps to the banner id and 9 to the insert id; any type not listed
            // here, such as 4, gives null.
            1, 7, 8, 10 -> TEMP_PL_BANNER_AD
            2 -> TEMP_PL_SPLASH_AD
            3, 9 -> TEMP_INSERT_AD
            12 -> TEMP_PL_FEED_AD
            else -> null
        }

    }
}
