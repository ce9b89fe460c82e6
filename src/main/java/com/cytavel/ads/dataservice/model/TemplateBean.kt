/*
 * Parcelable holder for a template's segment, image, video, title, description, festival,
 * extension and DSL parts. Segment goes through writeSerializable, the rest through writeString or
 * writeParcelable. The Parcel constructor must read each field in the exact order writeToParcel
 * writes it. The internal bind and get helpers keep the cache file path and safe-file-name flag as
 * extra entries inside segment through its put and get. Those entries travel with segment when it
 * is serialized, and the helpers do nothing while segment is null.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class TemplateBean(
    var segment: Model? = null,
    var image: ImageBean? = null,
    var video: VideoBean? = null,
    var title: String? = null,
    var desc: String? = null,
    var festivalModel: HBFestivalModel? = null,
    var ext: HBSegmentExt? = null,
    var dsl: ThirdDSLBean? = null
) : Parcelable {
    /**
     * Mirrors writeToParcel's order field by field; reordering either side would hand data to the
     * wrong property.
     */
    constructor(source: Parcel) : this(
        source.readSerializable() as Model?,
        source.readParcelable<ImageBean>(ImageBean::class.java.classLoader),
        source.readParcelable<VideoBean>(VideoBean::class.java.classLoader),
        source.readString(),
        source.readString(),
        source.readParcelable<HBFestivalModel>(HBFestivalModel::class.java.classLoader),
        source.readParcelable<HBSegmentExt>(HBSegmentExt::class.java.classLoader),
        source.readParcelable<ThirdDSLBean>(ThirdDSLBean::class.java.classLoader)
    )

    // 绑定素材缓存路径
    internal fun bindSegmentCacheFilePath(path: String) {
        segment?.put("_cacheFilePath", path)
    }

    // 绑定素材是否使用了安全文件名
    internal fun bindUseSafeCacheFileName(useSafeCacheFileName: Boolean) {
        segment?.put("_useSafeCacheFileName", useSafeCacheFileName)
    }

    // 是否使用了安全文件名
    internal fun hasUseSafeCacheFileName() = segment?.get("_useSafeCacheFileName") as? Boolean ?: false

    // 获取素材缓存路径
    internal fun getSegmentCacheFilePath(): String? = segment?.get("_cacheFilePath") as? String

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // writeSerializable accepts null, which is why the read side casts to the nullable Model?.
        writeSerializable(segment)
        writeParcelable(image, 0)
        writeParcelable(video, 0)
        writeString(title)
        writeString(desc)
        writeParcelable(festivalModel, 0)
        writeParcelable(ext, 0)
        writeParcelable(dsl, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateBean> = object : Parcelable.Creator<TemplateBean> {
            override fun createFromParcel(source: Parcel): TemplateBean =
                TemplateBean(source)

            override fun newArray(size: Int): Array<TemplateBean?> = arrayOfNulls(size)
        }
    }
}
