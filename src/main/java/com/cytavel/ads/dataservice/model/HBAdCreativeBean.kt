/*
 * Holds one ad creative as delivered by the server: its tracking URLs, template data, reporting
 * flags and third-party fields. It carries the nested extension, splash-screen, button-outline and
 * coupon configs that go with it. Every class here is Parcelable, and each Parcel constructor
 * reads its fields in exactly the order the matching writeToParcel writes them. fillTracker and
 * fillTrackerByAdSource copy ad-slot values into the creative's tracker. The bind methods keep a
 * cache path and file-name flag and push them down into modeSegment. Fields declared in the class
 * body are not parceled, so they come back at their defaults after a round trip.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 物料素材-单个
 */
class HBAdCreativeBean(
    //广告主名称
    var advertiser: String? = null,
    //当前素材id
    var id: String? = null,
    //点击上报地址
    var clktracker: ArrayList<String>? = null,
    //曝光上报地址
    var imptracker: ArrayList<String>? = null,
    //创意模板id
    var templateId: String? = null,
    //创意模板guid
    var templateGuid: String? = null, //在分包时，一次请求多个广告位，服务端会批量返回多个creative，但难辨识是哪个广告位的creative，所以为每个creative添加elemId
    //素材类型	0：直投 1：分包
    var sourceType:Int = 0,
    //广告链接
    var link:String?= null,

    /**
     * 对接第三方需要
     */
    var ydAdType:String?= null,
    //扩展字段
    var ext: AdCreativeExtBean? = null,
    //模板id对应的模板内容
    var segment: Model? = null,
    //模板mode内容
    var modeSegment: TemplateBean? = null,
    //埋点字段
    var tracker: TrackerBean? = null,
    //是否已经上报曝光
    var isExposure: Boolean = false,
    //是否已经上报点击
    var isClick: Boolean = false,
    //当前模板所属的广告位id
    var adUnitId: String? = null,
    //上报广告曝光、点击日志时traceId使用的字段
    var traceId:String?= null,
    //上报广告曝光、点击日志时pageId使用的字段
    var pageId:String?= null,
    //上报广告曝光、点击日志时timestamp使用的字段
    var timestamp:String?= null,
    /**
     * 【是否实时上报日志，默认为false】
     * 请勿在SDK中使用此字段进行判断，如需判断可使用<uploadNow>对应字段进行判断
     */
    @Deprecated("逐步废弃，替换为 uploadNow")
    var isUploadImmediately: Boolean = false,
    //曝光上报时是否实时上报
    var isUploadForExpose: Boolean = false,
    //点击上报时是否实时上报
    var isUploadForClick: Boolean = false,
    //下面3个字段为第三方合作方需要补充
    //是否涉及第三方合作的广告数据
    var partnersPlan: Boolean = false,
    //埋点信息字段
    var trackerInfo: TrackInfo? = null,
    //第三方合作方的代码
    var thirdPartner: String? = null,
    var _outAdPlInfo: OutAdPlInfo? = null,
    var w: Float = 0F,
    var h: Float = 0F,
    //当前创意所属的广告源 【已废弃，广告源会在广告位中进行存储】
    @Deprecated("废弃")
    var adSource: String? = null,
    //锁屏广告中定制视频点击上报所需要的id
    var _liveUUID: String? = null,
    //第三方点击装替所需的参数
    var _thirdTrackerParam: HBThirdTrackerExtraParam? = null,
    //第三方点击装替后确认的安装状态
    var isThirdInstalled: Boolean = false,
    //第三方点击装替后确认的调起状态
    var isThirdInvoked: Boolean = false,
    //创意点开动作
    var _jumpActionType: String? = null,
    //是否实时上报,值是服务端的下发值(isUploadImmediately优化后的值)
    var uploadNow: Boolean = false,
    //是否为即时投放的创意（站内广告）
    var instantCreative: Boolean = false,
    //是否来自缓存的临时字段
    var _fromCache: Boolean = false,
    //商业化广告相关的扩展字段
    var _businessExtra: HBAdSourcesBean.BusinessExtra?= null,
    //创意支持动态配置，所以允许客户端处理完成，状态成立之后再对创意进行替换，本字段是标记在进行以上替换行为时的模板id值
    var attachedSegment: Model?= null,
    //创意支持动态配置，所以允许客户端处理完成，状态成立之后再对创意进行替换，本字段是标记在进行以上替换行为时的模板mode内容
    var _attachedModelSegment: TemplateBean? = null
) : Parcelable {
    /**
     * <local_creative_index>索引位置，本地生成
     */
    internal var _localCreativeIndex: Int = 0

    /**
     * 是否在待定状态创意-待开屏页完成篡改后触发发送
     * 0：是待定的请求咩有回来
     * 1：待定成功
     * 2：待定失败
     */
    internal var _localSplashCreativeCheckState: Int = 0
    // Free-text companion to the check state above; it starts empty and, like the other body
    // fields, is not written to the Parcel.
    internal var _localSplashCreativeCheckStateMessage: String = ""

    /**
     * 待定策略，标记是来自那个pageId上
     * */
    internal var _localSplashCreativeFromPageID: String = ""

    // Gives the server time as epoch-style millis, falling back to the device clock, so callers
    // always get a Long.
    internal fun serverTimestamp(): Long {
        // Null and "" both take this branch, so an absent timestamp never reaches the parse.
        if (timestamp.isNullOrEmpty()) {
            return System.currentTimeMillis()
        }
        // A non-numeric value such as "abc" parses to null and also falls back to now; "12345"
        // returns 12345L as is.
        return timestamp?.toLongOrNull() ?: System.currentTimeMillis()
    }

    // Extra tracker key/value pairs set at runtime; not parceled, so null after unparceling.
    var _extTrackerParams: MutableMap<String, String>? = null

    // Runtime-only mapping, not written by writeToParcel.
    var _adAllianceMapping: AdAllianceMapping? = null

    // Set only through bindSegmentCacheFilePath; reads back as null on a creative rebuilt from a
    // Parcel.
    private var _cacheResourcePath: String? = null
    // Nullable so "never bound" differs from an explicit false; hasUseSafeCacheFileName treats
    // both as false.
    private var _useSafeCacheFileName: Boolean? = null

    /**
     * 绑定媒体素材缓存地址。
     */
    internal fun bindSegmentCacheFilePath(path: String) {
        // Stored here as well as in the template, so getSegmentCacheFilePath works even when
        // modeSegment is null.
        this._cacheResourcePath = path
        // Forwarded only to the modeSegment present now; a template assigned later does not get
        // the path unless this is called again.
        modeSegment?.bindSegmentCacheFilePath(path)
    }

    /**
     * 获取媒体素材缓存地址。
     */
    internal fun getSegmentCacheFilePath(): String? {
        // Returns only what was last bound; there is no fallback to modeSegment.
        return this._cacheResourcePath
    }

    /**
     * 绑定创意资源的文件名是否需要使用安全的资源文件名。
     */
    fun bindUseSafeCacheFileName(useSafeCacheFileName: Boolean) {
        // Kept locally so hasUseSafeCacheFileName answers without consulting the template.
        this._useSafeCacheFileName = useSafeCacheFileName
        // Same rule as the cache path: a modeSegment set after this call misses the flag.
        modeSegment?.bindUseSafeCacheFileName(useSafeCacheFileName)
    }

    /**
     * 是否使用安全的资源文件名。
     */
    fun hasUseSafeCacheFileName(): Boolean {
        // Null (never bound) and false both give false.
        return this._useSafeCacheFileName == true
    }

    //转换工具
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.createStringArrayList(),
        source.createStringArrayList(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readParcelable<AdCreativeExtBean>(AdCreativeExtBean::class.java.classLoader),
        source.readSerializable() as Model?,
        source.readParcelable<TemplateBean>(TemplateBean::class.java.classLoader),
        source.readParcelable<TrackerBean>(TrackerBean::class.java.classLoader),
        1 == source.readInt(),
        1 == source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        1 == source.readInt(),
        1 == source.readInt(),
        1 == source.readInt(),
        source.readParcelable<TrackInfo>(TrackInfo::class.java.classLoader),
        source.readString(),
        source.readSerializable() as OutAdPlInfo?,
        source.readFloat(),
        source.readFloat(),
        source.readString(),
        source.readString(),
        source.readParcelable<HBThirdTrackerExtraParam>(HBThirdTrackerExtraParam::class.java.classLoader),
        1 == source.readInt(),
        1 == source.readInt(),
        source.readString(),
        1 == source.readInt(),
        1 == source.readInt(),
        1 == source.readInt(),
        source.readParcelable<HBAdSourcesBean.BusinessExtra>(HBAdSourcesBean.BusinessExtra::class.java.classLoader),
        source.readSerializable() as Model?,
        source.readParcelable<TemplateBean>(TemplateBean::class.java.classLoader)
    )

    // Writes the 40 constructor properties in declaration order; the Parcel constructor reads them
    // back in the same sequence, so any added or moved field must change both in step or every
    // later read shifts.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(advertiser)
        dest.writeString(id)
        // Paired with createStringArrayList on read; a null list comes back as null.
        dest.writeStringList(clktracker)
        dest.writeStringList(imptracker)
        dest.writeString(templateId)
        dest.writeString(templateGuid)
        dest.writeInt(sourceType)
        dest.writeString(link)
        dest.writeString(ydAdType)
        // Nested Parcelables here are written with flags 0 rather than the incoming flags.
        dest.writeParcelable(ext, 0)
        // Model travels through Java serialization, not Parcelable, and is read back with
        // readSerializable and a cast.
        dest.writeSerializable(segment)
        dest.writeParcelable(modeSegment, 0)
        dest.writeParcelable(tracker, 0)
        // Booleans are stored as 1 or 0; the reader treats only 1 as true.
        dest.writeInt((if (isExposure) 1 else 0))
        dest.writeInt((if (isClick) 1 else 0))
        dest.writeString(adUnitId)
        dest.writeString(traceId)
        dest.writeString(pageId)
        dest.writeString(timestamp)
        // Still written and read so the slot order stays intact for every field after it.
        dest.writeInt((if (isUploadImmediately) 1 else 0))
        dest.writeInt((if (isUploadForExpose) 1 else 0))
        dest.writeInt((if (isUploadForClick) 1 else 0))
        dest.writeInt((if (partnersPlan) 1 else 0))
        dest.writeParcelable(trackerInfo, 0)
        dest.writeString(thirdPartner)
        // Serialized like segment and attachedSegment.
        dest.writeSerializable(_outAdPlInfo)
        dest.writeFloat(w)
        dest.writeFloat(h)
        // The deprecated adSource keeps its position in the stream.
        dest.writeString(adSource)
        dest.writeString(_liveUUID)
        dest.writeParcelable(_thirdTrackerParam, 0)
        dest.writeInt((if (isThirdInstalled) 1 else 0))
        dest.writeInt((if (isThirdInvoked) 1 else 0))
        dest.writeString(_jumpActionType)
        dest.writeInt((if (uploadNow) 1 else 0))
        dest.writeInt((if (instantCreative) 1 else 0))
        dest.writeInt((if (_fromCache) 1 else 0))
        dest.writeParcelable(_businessExtra, 0)
        dest.writeSerializable(attachedSegment)
        // Last slot; it must stay the final read in the Parcel constructor.
        dest.writeParcelable(_attachedModelSegment, 0)
    }

    /**
     * 添加一些埋点数据
     */
    internal fun fillTracker(adSourcesExt: HBAdSourcesBean.AdSourcesExtBean?, position: Int): HBAdCreativeBean {
        // Runs only when tracker is non-null; without a tracker the call changes nothing and still
        // returns this.
        this.tracker?.run {
            // Inside run the tracker is the receiver, so the assigned names resolve to its members
            // first.
            moduleId = adSourcesExt?.moduleId
            pageId = adSourcesExt?.pageId
            // Converts the zero-based list position to a one-based roll number: position 0 gives
            // 1, position 4 gives 5.
            roll_num = position + 1
            elem_id = templateGuid
            create_id = id
            // A null adSourcesExt sets moduleId, pageId and validModuleId to null, overwriting
            // earlier values.
            validModuleId = adSourcesExt?.validModuleId
        }
        // Returns the same instance so calls can be chained.
        return this
    }

    //处理广告位数据
    internal fun fillTrackerByAdSource(
        adSources: HBAdSourcesBean?,
        position: Int
    ): HBAdCreativeBean {
        //根据广告位信息填充creative的数据
        fillTracker(adSources?.ext, position)
        //填充广告位自身数据
        this.tracker?.run {
            // Runs after fillTracker, so slot-level values are added on top of the ext-derived
            // ones; a null adSources writes null to all three.
            impId = adSources?.impid
            adSourcesTraceId = adSources?.traceId
            adSourcesTimestamp = adSources?.timestamp
        }
        // Same instance, for chaining as with fillTracker.
        return this
    }

    // Decided only by partnersPlan: false gives true.
    internal fun isHelloAdSource(): Boolean {
        return !partnersPlan
    }

    internal fun hasPartnerAds(): Boolean {
        // Exact string match; a null ext or a null planBusinessLine gives false.
        return ext?.planBusinessLine == "pdb_platform"
    }

    /**
     * 是否来自第三方广告合作方
     */
    internal fun withThirdPartner(): Boolean {
        // Null or empty thirdPartner means no third-party partner.
        return !thirdPartner.isNullOrEmpty()
    }

    /**
     * 获取广告投放是属于哪一个节日的
     */
    internal fun findFestivalType(): String? {
        // Null when modeSegment or its festivalModel is missing.
        return this.modeSegment?.festivalModel?.festivalType
    }

    /**
     * 获取广告投放所属节日的优先级
     */
    internal fun findFestivalPriority(): Int {
        // -1 stands for "no priority" when the template, its festival model or the priority value
        // is absent.
        return this.modeSegment?.festivalModel?.festivalPriority ?: -1
    }

    /**
     * 返回内容信息：描述封送参数所表示的包裹特殊对象的类型
     */
    override fun describeContents(): Int {
        // 0 declares that no file descriptors are carried in the Parcel.
        return 0
    }

    companion object {

        /**
         * Deprecated in favour of the constant named in the annotation; kept for existing callers.
         */
        @Deprecated("替换为 HBAdsConstant.MEDIA_TYPE_LOTTIE")
        const val LOTTIE_TYPE = 2
        /**
         * Has the value 1, the same value the sourceType field's comment gives for the distributed
         * kind.
         */
        const val DISTRIBUTED_TYPE = 1


        @JvmField
        val CREATOR: Parcelable.Creator<HBAdCreativeBean> = object : Parcelable.Creator<HBAdCreativeBean> {

            override fun createFromParcel(source: Parcel): HBAdCreativeBean {
                // Delegates to the Parcel constructor, which depends on writeToParcel's field
                // order.
                return HBAdCreativeBean(source)
            }

            override fun newArray(size: Int): Array<HBAdCreativeBean?> {
                // Element slots are null until filled by the caller.
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * 额外字段对象扩展数据
     * showTimeLimit: 广告展示时间 按秒计算
     * videoDuration: 广告支持展示的视频时长
     * capFrequency: 多个物料的轮播时间 按秒计算
     */
    data class AdCreativeExtBean(
        var showTimeLimit: Int = 0,
        var videoDuration: Int = 0,
        var capFrequency: Int = 0,
        var displayPeriod: ArrayList<DateBean>? = null,
        var displayInterval: Int = 0,//是否展示，服务端值是（0：展示、1：不展示）,但是在本地使用的时候需要用反向的数据，跟服务端不同（本地反向处理数据），请注意
        var openScreenConfig: OpenScreenConfigBean? = null,
        var openFeedback: Boolean = false,
        var recommendText: String? = null,
        var collarCouponConfig: CollarCouponConfig? = null,
        //开屏新增背景
        var headBackgroundImage: String? = null,
        //上滑区域背景色
        var topSlideColor: String? = null,
        //在开屏广告上再加一层dom模板动画能力
        var dynamicElementScene: String? = null,
        //模板二次修改模式id,如果这个字段有值，就新增一个二次渲染操作
        var thirdTemplateId: String? = null,
        //则跳转类型：deeplink：deeplink 链接，详情：静默下载 h5：h5 链接1
        var linkType: String? = null,
        //跳转类型需要的扩展信息，里面会包含使用的数据
        var jumpConfig: HBJumpConfig? = null,
        // circle:圆形  rectangle ： 矩形
        var openScreenShapeType: String? = null,
        //开屏脚手架对应的模板ID
        var attachedTemplateId: String? = null,
        // 定型图功能开关
        var shapedSwitch: Boolean = false,
        // 激励类型，当前只有 2:激励下载,7:视频宣传
        var inspireType: Int = 0,
        // 开屏素材是否全量缓存
        var cacheData: Boolean = false,
        // 创意背景
        var creativeBackground: HBMediaModel? = null,
        //关闭样式
        var creativeCloseType: String? = null,
        //返回创意所在的计划类型，占位类型创意也添加了这个标识
        var planBusinessLine: String? = null,
        //是否用于控制第三方渠道目标url跳转行为
        var enableThirdPartyRedirect: Boolean = false,
        //资源缓存确认
        var cacheValidTime:String? = null,
    ) : Parcelable {
        //转换工具
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.createTypedArrayList(DateBean.CREATOR),
            parcel.readInt(),
            parcel.readParcelable(OpenScreenConfigBean::class.java.classLoader),
            1 == parcel.readInt(),
            parcel.readString(),
            parcel.readParcelable(CollarCouponConfig::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(HBJumpConfig::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            1 == parcel.readInt(),
            parcel.readInt(),
            1 == parcel.readInt(),
            parcel.readParcelable(HBMediaModel::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            1 == parcel.readInt(),
            parcel.readString(),
        )

        /**
         * The order here must match the Parcel constructor's 25 reads one for one; unlike the
         * outer class, nested Parcelables get the incoming flags.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(showTimeLimit)
            parcel.writeInt(videoDuration)
            parcel.writeInt(capFrequency)
            // writeTypedList stores a null list as a -1 length, and
            // createTypedArrayList(DateBean.CREATOR) turns that back into null.
            parcel.writeTypedList(displayPeriod)
            // Copied as the raw stored value; no inversion happens while parceling.
            parcel.writeInt(displayInterval)
            parcel.writeParcelable(openScreenConfig, flags)
            // Boolean encoded as 1 or 0.
            parcel.writeInt((if (openFeedback) 1 else 0))
            parcel.writeString(recommendText)
            parcel.writeParcelable(collarCouponConfig, flags)
            parcel.writeString(headBackgroundImage)
            parcel.writeString(topSlideColor)
            parcel.writeString(dynamicElementScene)
            parcel.writeString(thirdTemplateId)
            parcel.writeString(linkType)
            parcel.writeParcelable(jumpConfig, flags)
            parcel.writeString(openScreenShapeType)
            parcel.writeString(attachedTemplateId)
            parcel.writeInt((if (shapedSwitch) 1 else 0))
            // Plain Int, with no check that it is one of the listed types.
            parcel.writeInt(inspireType)
            // Same 1/0 encoding as the other booleans.
            parcel.writeInt(if (cacheData) 1 else 0)
            parcel.writeParcelable(creativeBackground, flags)
            parcel.writeString(creativeCloseType)
            parcel.writeString(planBusinessLine)
            parcel.writeInt((if (enableThirdPartyRedirect) 1 else 0))
            // Final field; the reader's last readString consumes it.
            parcel.writeString(cacheValidTime)
        }

        override fun describeContents(): Int {
            // No file descriptors are carried.
            return 0
        }

        companion object {
            /**
             * Static CREATOR for Parcelable lookup, as in the outer class.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<AdCreativeExtBean> = object : Parcelable.Creator<AdCreativeExtBean> {
                override fun createFromParcel(source: Parcel): AdCreativeExtBean {
                    // Uses the Parcel constructor, so field order must match writeToParcel.
                    return AdCreativeExtBean(source)
                }

                override fun newArray(size: Int): Array<AdCreativeExtBean?> {
                    // Sized array of nulls for the framework to fill.
                    return arrayOfNulls(size)
                }
            }
        }


        /**
         * displayPeriod [开始时间,结束时间]
         * example：<"2020-10-10","2020-11-11">
         */
        data class DateBean(
            var start: String? = null,
            var end: String? = null
        ) : Parcelable {

            /**
             * Reads start then end, the same order writeToParcel uses; either may be null.
             */
            constructor(source: Parcel) : this(
                source.readString(),
                source.readString()
            )

            /**
             * Two strings only; the values are passed through as text with no parsing or
             * validation.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(start)
                // Written second, so it must be read second.
                dest.writeString(end)
            }

            /**
             * Plain data, no descriptors.
             */
            override fun describeContents(): Int {
                // Zero flags, as in the other classes.
                return 0
            }

            companion object {
                /**
                 * Static CREATOR; this is the one passed to createTypedArrayList when reading
                 * displayPeriod.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<DateBean> = object : Parcelable.Creator<DateBean> {
                    override fun createFromParcel(source: Parcel): DateBean {
                        // Delegates to the Parcel constructor above.
                        return DateBean(source)
                    }

                    override fun newArray(size: Int): Array<DateBean?> {
                        // Slots start as null.
                        return arrayOfNulls(size)
                    }
                }
            }
        }

    }

    // Splash interaction settings, with defaults of 1, 0 and 2 for the first three codes and -1
    // for triggerType when the server omits them.
    data class OpenScreenConfigBean(
        var interactionType	:Int = 1,//0：默认交互 1：单手拉起 2：自动拉起 3：自动倒计时
        var configType	:Int = 0,//配置来源 0 默认 1 客户端 2 服务端
        var openScreenType	:Int = 2,//1：点击type 2：拉起type
        var buttonTintColor	:String? = null,
        var buttonText	:String? = null,
        var buttonBottomText	:String? = null,
        var buttonImageUrl	:String? = null,
        var buttonImageType	:Int = 0,//1：静态 2：动态
        var triggerType	:Int = -1,//触发类型 0-空 1-点击 2-自动(所有个性化) 3-均可
    ) : Parcelable {
        /**
         * Reads nine values: three ints, four strings, then two ints, matching writeToParcel
         * below.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt())

        /**
         * Order must stay in step with the Parcel constructor; the ints are copied with no range
         * checks on the codes.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(interactionType)
            parcel.writeInt(configType)
            parcel.writeInt(openScreenType)
            parcel.writeString(buttonTintColor)
            parcel.writeString(buttonText)
            parcel.writeString(buttonBottomText)
            parcel.writeString(buttonImageUrl)
            parcel.writeInt(buttonImageType)
            // Written last, including the -1 default.
            parcel.writeInt(triggerType)
        }

        override fun describeContents(): Int {
            // No file descriptors.
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
         * lookup needs.
         */
        companion object CREATOR : Parcelable.Creator<OpenScreenConfigBean> {
            override fun createFromParcel(parcel: Parcel): OpenScreenConfigBean {
                // Goes through the Parcel constructor.
                return OpenScreenConfigBean(parcel)
            }

            override fun newArray(size: Int): Array<OpenScreenConfigBean?> {
                // Array of nulls of the requested size.
                return arrayOfNulls(size)
            }
        }

    }

    // Two nullable strings, parceled in declaration order.
    data class ButtonOutline(
        var width	:String? = null,
        var color	:String? = null
    ) : Parcelable {
        /**
         * Reads width then color, mirroring writeToParcel.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(width)
            // Written second and read second.
            parcel.writeString(color)
        }

        override fun describeContents(): Int {
            // No file descriptors.
            return 0
        }

        /**
         * Companion named CREATOR, as in OpenScreenConfigBean.
         */
        companion object CREATOR : Parcelable.Creator<ButtonOutline> {
            override fun createFromParcel(parcel: Parcel): ButtonOutline {
                // Delegates to the Parcel constructor.
                return ButtonOutline(parcel)
            }

            override fun newArray(size: Int): Array<ButtonOutline?> {
                // Slots start as null.
                return arrayOfNulls(size)
            }
        }

    }

   // Two action codes, both defaulting to 2 when absent.
   data class CollarCouponConfig(
        var collarFailedAction:Int=2,
        var collarSuccessAction:Int=2
    ) : Parcelable {
       /**
        * Reads failed then success, the same order writeToParcel writes them.
        */
       constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

       override fun writeToParcel(parcel: Parcel, flags: Int) {
           parcel.writeInt(collarFailedAction)
           // Order must match the constructor.
           parcel.writeInt(collarSuccessAction)
       }

       override fun describeContents(): Int {
           // No file descriptors.
           return 0
       }

       /**
        * Companion named CREATOR gives the required static field.
        */
       companion object CREATOR : Parcelable.Creator<CollarCouponConfig> {
           override fun createFromParcel(parcel: Parcel): CollarCouponConfig {
               // Delegates to the Parcel constructor.
               return CollarCouponConfig(parcel)
           }

           override fun newArray(size: Int): Array<CollarCouponConfig?> {
               // Array of nulls of the requested size.
               return arrayOfNulls(size)
           }
       }

    }

}
