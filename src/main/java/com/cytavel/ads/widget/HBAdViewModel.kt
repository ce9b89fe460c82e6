/*
 * Loads ad source data for one ad unit or for a batch through AdRepository.fetchAds, then prepares
 * each returned source before handing it to observers. A load first checks the ids and picks a
 * cache flag from the Tactics value. On success it stamps session data and cache state onto each
 * source. It then prunes creatives that lack a usable third-party mapping or template, starts
 * third-party SDKs for the survivors, and publishes through the overridable deliver hooks into
 * adSourceLiveData or adSourcesListLiveData. Failures reach the AdExceptionListener as numeric
 * codes, never the LiveData, and filtering mutates the beans in place.
 */
package com.cytavel.ads.widget

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.viewmodel.BaseViewModel
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HashMapWrapper
import com.cytavel.ads.dataservice.model.OutAdPlInfo
import com.cytavel.ads.dataservice.model.ThirdPartner
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.model.AdSession
import com.cytavel.ads.platforms.ThirdPartySdkHelper
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.util.AdsManager
import kotlinx.coroutines.launch

/**
 * 广告位VM
 *
 */
open class HBAdViewModel : BaseViewModel() {

    /** 广告请求结果通知 */
    val adSourceLiveData = MutableLiveData<HBAdSourcesBean>()

    /** 多条数据结果回调 */
    val adSourcesListLiveData = MutableLiveData<List<HBAdSourcesBean>>()

    /**
     * 网络请求广告数据
     * @param adUnitId 广告位id
     * @param mExtra 业务扩展参数
     * @param tactics 数据获取策略
     */
    fun loadAd(
        adUnitId: String?,
        mExtra: Any?,
        tactics: Tactics,
        listener: AdExceptionListener?,
        appIdForInterceptor: HBAdSourcesBean? = null
    ) {
        // Public entry with no session, so sources loaded this way get no request session id or
        // business extra.
        loadAdCore(adUnitId, mExtra, tactics, listener, appIdForInterceptor, null)
    }

    /** 内部核心实现：在此注入 requestSessionId */
    internal fun loadAdCore(
        adUnitId: String?,
        mExtra: Any?,
        tactics: Tactics,
        listener: AdExceptionListener?,
        appIdForInterceptor: HBAdSourcesBean? = null,
        session: AdSession? = null
    ) {
        // A null or empty id stops the load before any request and reports code 7; loadAds uses
        // the same code for an empty id list.
        if (adUnitId.isNullOrEmpty()) {
            val message = "adUnitId 不能为空!"
            AdLog.log(message)
            listener?.onException(7, message)
            return
        }
        // fromCache is written in the start callback and read in the request block, so the flag
        // passed to fetchAds matches the tactic only if the start callback runs before the
        // request. Only ReadNetAndCache and ReadCacheAndNet set it to true.
        var fromCache = false
        // Extra data is keyed by the ad unit id, e.g. id "a1" with extra X gives {a1: X}; a null
        // extra becomes an empty map at request time.
        val mExtraMap = if (mExtra == null) null else mapOf(adUnitId to mExtra)
        quickLaunch<HBAdContent> {
            setOnStart {
                when (tactics) {
                    Tactics.ReadNet -> {
                        fromCache = false
                        AdLog.log("发起网络请求----$adUnitId")
                    }

                    Tactics.ReadCache -> {
                        fromCache = false
                        AdLog.log("获取本地缓存----$adUnitId")
                    }

                    Tactics.ReadNetAndCache -> {
                        fromCache = true
                        AdLog.log("发起网络请求并缓存----$adUnitId")
                    }

                    Tactics.ReadCacheAndNet -> {
                        fromCache = true
                        AdLog.log("先获取缓存，没有缓存则发起网络请求----$adUnitId")
                    }

                    Tactics.ReadPartner -> {
                        fromCache = false
                        AdLog.log("加载占位数据----$adUnitId")
                    }
                }
            }
            // Only the first source whose impid equals the requested id is used, and any other
            // sources in the response are ignored; a response with no match is reported as code 1.
            setOnSuccess { adBeanList ->
                val adSource = adBeanList?.adm?.find { it.impid == adUnitId }
                if (adSource != null) {
                    // 注入会话 requestSessionId 与透传字段
                    if (session != null) {
                        // Session extras are copied into a new HashMapWrapper, so each source gets
                        // its own map; null or empty extras leave it empty, and session.id is
                        // stored beside it in the BusinessExtra.
                        adSource._requestSessionId = session.sessionId
                        val extras = HashMapWrapper()
                        session.extras?.let { if (it.isNotEmpty()) extras.putAll(it) }
                        adSource._businessExtra = HBAdSourcesBean.BusinessExtra(extras, session.id)
                    }
                    // 记录缓存状态
                    adSource.creative?.forEach { it._fromCache = adSource._fromCache }
                    // Every primary and backup creative receives the source's _fromCache flag
                    // before filtering runs, so creatives that filtering later removes carry it
                    // too.
                    adSource.backupCreative?.forEach { it._fromCache = adSource._fromCache }
                    // Filtering and delivery run in viewModelScope, so nothing is published once
                    // the ViewModel is cleared, and delivery always sees the source after
                    // filterCreatives has mutated it.
                    viewModelScope.launch {
                        filterCreatives(adSource)
                        // The default deliverAdSource forwards straight to onSuccess; an override
                        // that calls onError reaches the listener instead of the LiveData.
                        deliverAdSource(
                            adSourcesBean = adSource,
                            onSuccess = { result ->
                                adSourceLiveData.value = result
                            },
                            onError = { code, message ->
                                listener?.onException(code, message)
                            }
                        )
                    }
                } else {
                    listener?.onException(1, "接口返回数据为空")
                }
            }
            // The server error code passes through unchanged, and a null message falls back to a
            // generic network-error text.
            setOnError { code, message ->
                listener?.onException(code, message ?: "网络错误")
                AdLog.log("code---:${code},message----:${message}")
            }
            // Any thrown exception is reduced to code 2 with a fixed message; its localized
            // message, when present, is only logged.
            setOnException {
                listener?.onException(2, "网络错误")
                it?.also {
                    it.localizedMessage?.also {
                        AdLog.log(it)
                    }
                }
            }
            request {
                // The single id is wrapped in a one-element array, so single and batch loads share
                // the same fetchAds call.
                AdRepository.fetchAds(tactics, fromCache, mExtraMap.orEmpty(), appIdForInterceptor, arrayOf(adUnitId))
            }
        }
    }

    /**
     * 网络批量请求广告数据
     * @param adUnitIds 广告位id列表
     * @param mExtraMap 业务扩展参数列表
     * @param tactics 数据获取策略
     */
    fun loadAds(
        adUnitIds: List<String>,
        mExtraMap: Map<String, Any>?,
        tactics: Tactics,
        listener: AdExceptionListener?,
        appIdForInterceptor: HBAdSourcesBean? = null,
        session: AdSession? = null
    ) {
        // Unlike the single load, this takes the session directly and publishes every returned
        // source as one list; an empty id list reports code 7 without a request.
        if (adUnitIds.isEmpty()) {
            val message = "adUnitId 不能为空!"
            AdLog.log(message)
            listener?.onException(7, message)
            return
        }
        // Same tactic-to-flag mapping as loadAdCore; changing one without the other makes single
        // and batch loads pass different cache flags for the same tactic.
        var fromCache = false
        quickLaunch<HBAdContent> {
            setOnStart {
                when (tactics) {
                    Tactics.ReadNet -> {
                        fromCache = false
                        AdLog.log("发起网络请求----$adUnitIds")
                    }

                    Tactics.ReadCache -> {
                        fromCache = false
                        AdLog.log("获取本地缓存----$adUnitIds")
                    }

                    Tactics.ReadNetAndCache -> {
                        fromCache = true
                        AdLog.log("发起网络请求并缓存----$adUnitIds")
                    }

                    Tactics.ReadCacheAndNet -> {
                        fromCache = true
                        AdLog.log("先获取缓存，没有缓存则发起网络请求----$adUnitIds")
                    }

                    Tactics.ReadPartner -> {
                        fromCache = false
                        AdLog.log("加载占位数据----$adUnitIds")
                    }
                }
            }
            // Every source in the response is kept without matching it against the requested ids,
            // and an absent or empty adm list is reported as code 1.
            setOnSuccess { adBeanList ->
                val adList = adBeanList?.adm
                if (!adList.isNullOrEmpty()) {
                    // Session stamping and cache-flag copying finish for all sources synchronously
                    // in the success callback, before the coroutine filters any of them.
                    adList.forEach { adSourcesData ->
                        if (session != null) {
                            adSourcesData._requestSessionId = session.sessionId
                            val extras = HashMapWrapper()
                            session.extras?.let { if (it.isNotEmpty()) extras.putAll(it) }
                            adSourcesData._businessExtra = HBAdSourcesBean.BusinessExtra(extras, session.id)
                        }
                        // 记录缓存状态
                        adSourcesData.creative?.forEach { it._fromCache = adSourcesData._fromCache }
                        adSourcesData.backupCreative?.forEach { it._fromCache = adSourcesData._fromCache }
                    }

                    viewModelScope.launch {
                        // All sources are filtered before the single delivery, so observers get
                        // one list of pruned sources; a source whose creatives were all rejected
                        // stays in the list with an empty creative list.
                        adList.forEach { adSourcesData -> filterCreatives(adSourcesData) }
                        deliverAdSources(
                            adSources = adList,
                            onSuccess = { result ->
                                adSourcesListLiveData.value = result
                            },
                            onError = { code, message ->
                                listener?.onException(code, message)
                            }
                        )
                    }
                } else {
                    listener?.onException(1, "接口返回数据为空")
                }
            }
            setOnError { code, message ->
                listener?.onException(code, message ?: "网络错误")
                AdLog.log("code---:${code},message----:${message}")
            }
            setOnException {
                listener?.onException(2, "网络错误")
                it?.also {
                    it.localizedMessage?.also {
                        AdLog.log(it)
                    }
                }
            }
            request {
                AdRepository.fetchAds(tactics, fromCache, mExtraMap.orEmpty(), appIdForInterceptor, adUnitIds.toTypedArray())
            }
        }
    }

    /**
     * Returns whatever AdRepository.isCached gives for the id, so its result type follows that
     * method.
     */
    fun log(adUnitId: String?) = AdRepository.isCached(adUnitId)

    fun dispatchAdSource(adSourcesBean: HBAdSourcesBean) {
        // Runs the same pruning and SDK initialization as a load, synchronously on the caller's
        // thread, but delivers nothing; callers read the mutated bean afterwards.
        filterCreatives(adSourcesBean)
    }

    /**
     * 判断模板类型是否可用
     */
    private fun isTemplateSupported(creative: HBAdCreativeBean, templateId: String?): Boolean {
        // A null or blank tag is never supported, so a creative whose resolved tag is empty is
        // always dropped by filterCreatives.
        if (templateId.isNullOrBlank()) return false
        // Four fixed template ids pass unconditionally; the native unified id also needs a usage
        // scenario, and every other id, including "temp_empty", is rejected.
        return when (templateId) {
            "_temp_banner_ad_",      // Banner 广告
            "_temp_insert_ad_",      // 插屏广告
            "_temp_feed_ad_",        // 信息流广告
            "_temp_third_splash_ad_" // 第三方开屏广告
                -> true

            "temp_native_unified" -> { // 统一原生模版广告
                // 检查 usageScenario 不能为空
                val usageScenario = creative.modeSegment?.ext?.usageScenario
                // Example: "temp_native_unified" with a blank usageScenario returns false; with
                // any non-blank scenario it returns true.
                if (usageScenario.isNullOrBlank()) return false
                if (TemplateType.isStyleLike(usageScenario)) {
                    // styleUrl 的检查结果不影响返回值
                    creative.modeSegment?.dsl?.styleUrl.isNullOrBlank()
                }
                true
            }

            else -> false // 不支持的模板类型
        }
    }

    /**
     * 过滤广告源数据
     * @param adSourcesData 广告源数据
     */
    private fun filterCreatives(adSourcesData: HBAdSourcesBean) {
        // A missing ext yields slot type -1, which takes the general branch below rather than the
        // slot type 14 branch.
        val slotType = adSourcesData.ext?.slotType ?: -1
        val resourceMappings = adSourcesData.resourceMappings
        val allianceMappings = adSourcesData.adAllianceMappings
        // Rejected creatives are only collected during the loops and removed at the end by
        // assigning new filtered lists, so no loop modifies the list it is walking.
        val originalCreatives = adSourcesData.creative
        // 用于收集需要被过滤掉的 creative
        val invalidCreatives = mutableListOf<HBAdCreativeBean>()
        // 处理备用 creative：建议不要在遍历期间对同一列表执行 remove 操作。
        // 最佳实践：创建一个新的列表来存放需要移除的对象，在循环结束后执行删除操作。
        val backupCreatives = adSourcesData.backupCreative
        // Rejected backup creatives are kept in their own list so they are removed from
        // backupCreative, not from creative.
        val unusedBackupCreatives = mutableListOf<HBAdCreativeBean>()
        // Slot type 14 skips tag resolution and template checks and walks only the primary
        // creatives, so backup creatives stay as they arrived.
        if (slotType == 14) {
            originalCreatives?.forEach { creative ->
                val thirdPartner = creative.thirdPartner
                // 广告联盟：第三方sdk初始化
                if (thirdPartner == "AdAlliance") {
                    // Mapping entries missing an app id or partner name are gathered for removal,
                    // while each complete entry starts its partner SDK at once.
                    val invalidMapping = mutableListOf<ThirdPartner>()
                    // Alliance mappings are looked up by creative id; a creative with no mapping
                    // has null thirdMappings and is rejected below.
                    val allianceMapping = allianceMappings?.get(creative.id)
                    allianceMapping?.thirdMappings?.forEach { tp ->
                        val appId = tp?.thirdPartnerAppId
                        val thirdParty = tp?.thirdPartner
                        if (appId.isNullOrEmpty() || thirdParty.isNullOrEmpty()) {
                            tp?.also { invalidMapping.add(it) }
                        } else {
                            ThirdPartySdkHelper.initThirdPartySdk(
                                AdsManager.instance.application,
                                thirdParty,
                                appId
                            )
                        }
                    }
                    // Entries are removed by equality, so any entry equal to a dropped one goes
                    // too. Example: [A complete, B with empty app id] leaves [A] and the creative
                    // keeps it; [B] alone leaves an empty list and the creative is rejected.
                    if (invalidMapping.isNotEmpty()) {
                        allianceMapping?.thirdMappings = allianceMapping?.thirdMappings?.filter { it !in invalidMapping }
                    }
                    // 没有匹配到第三方广告
                    if (allianceMapping?.thirdMappings.isNullOrEmpty()) {
                        invalidCreatives.add(creative)
                    } else {
                        // The pruned mapping object itself is attached, so the creative and
                        // allianceMappings share the same instance.
                        creative._adAllianceMapping = allianceMapping
                    }
                } else {
                    // Non-alliance creatives need a partner name plus an app id and slot id
                    // resolved from resourceMappings by creative id; if any is missing the
                    // creative is rejected.
                    val appId = resourceMappings?.getAppIdWithCreativeId(creative.id)
                    val plId = resourceMappings?.getSlotIdWithCreativeId(creative.id)
                    if (thirdPartner.isNullOrEmpty() || appId.isNullOrEmpty() || plId.isNullOrEmpty()) {
                        invalidCreatives.add(creative)
                    } else {
                        // Only fully resolved creatives get OutAdPlInfo and start an SDK, so
                        // initialization never runs with an empty app id here.
                        creative._outAdPlInfo = OutAdPlInfo().apply {
                            this.injectSlotAppId(appId)
                            this.injectSlotAdId(plId)
                        }
                        // 提前初始化第三方sdk
                        ThirdPartySdkHelper.initThirdPartySdk(
                            AdsManager.instance.application,
                            thirdPartner,
                            appId
                        )
                    }
                }
            }
        } else {
            // 遍历处理原始 creative 列表
            originalCreatives?.forEach { creative ->
                val thirdPartner = creative.thirdPartner
                // In this branch a creative with no partner name is skipped, not rejected, so it
                // stays in the list untouched.
                if (thirdPartner.isNullOrBlank()) return@forEach

                // With templateId blank or "temp_empty", a usable thirdTemplateId wins, otherwise
                // the slot type's default id is used; e.g. templateId "temp_empty" and
                // thirdTemplateId "_temp_feed_ad_" give "_temp_feed_ad_". With any other
                // templateId the tag is ext.thirdTemplateId, and a null one then fails the
                // template check.
                val adTag = if (creative.templateId.isNullOrBlank() || creative.templateId == "temp_empty") {
                    if (creative.ext?.thirdTemplateId.isNullOrBlank()) {
                        // 如果 thirdTemplateId 也为空，使用默认的 adTagForType
                        TemplateType.templateIdForAdType(slotType)
                    } else if (creative.ext?.thirdTemplateId == "temp_empty") {
                        // 如果 templateId 为空 thirdTemplateId 等于 temp_empty
                        TemplateType.templateIdForAdType(slotType)
                    } else {
                        // 只有 thirdTemplateId 不为空且不是 temp_empty 时，才使用它
                        creative.ext?.thirdTemplateId
                    }
                } else {
                    creative.ext?.thirdTemplateId
                }

                if (thirdPartner == "AdAlliance") {
                    // 处理广告联盟的模板类型过滤、素材映射与 SDK 初始化
                    val invalidMapping = mutableListOf<ThirdPartner>()
                    val allianceMapping = allianceMappings?.get(creative.id)

                    // SDKs for every complete mapping entry start before the template check, so a
                    // creative later rejected for its template has still started them.
                    allianceMapping?.thirdMappings?.forEach { tp ->
                        val appId = tp?.thirdPartnerAppId
                        val thirdParty = tp?.thirdPartner
                        if (appId.isNullOrEmpty() || thirdParty.isNullOrEmpty()) {
                            tp?.also { invalidMapping.add(it) }
                        } else {
                            ThirdPartySdkHelper.initThirdPartySdk(
                                AdsManager.instance.application,
                                thirdParty,
                                appId
                            )
                        }
                    }
                    if (invalidMapping.isNotEmpty()) {
                        allianceMapping?.thirdMappings = allianceMapping?.thirdMappings?.filter { it !in invalidMapping }
                    }
                    // 判断广告联盟是否匹配到了第三方广告
                    if (allianceMapping?.thirdMappings.isNullOrEmpty()) {
                        invalidCreatives.add(creative)
                    } else {
                        // 判断模板类型是否可用
                        if (isTemplateSupported(creative, adTag)) {
                            // The resolved tag overwrites templateId, so running filterCreatives
                            // again on the same bean takes the other branch of tag resolution.
                            creative.templateId = adTag
                            creative._adAllianceMapping = allianceMapping
                        } else {
                            invalidCreatives.add(creative)
                        }
                    }
                } else {
                    // 单切平台处理逻辑：从上层映射获取 appId, slotId
                    val appId = resourceMappings?.getAppIdWithCreativeId(creative.id)
                    val slotId = resourceMappings?.getSlotIdWithCreativeId(creative.id)
                    // Template support is checked only after both ids resolve, because || stops at
                    // the first true condition.
                    if (appId.isNullOrBlank() || slotId.isNullOrBlank() || !isTemplateSupported(creative, adTag)) {
                        invalidCreatives.add(creative)
                    } else {
                        creative.templateId = adTag
                        creative._outAdPlInfo = OutAdPlInfo().apply {
                            injectSlotAppId(appId)
                            injectSlotAdId(slotId)
                        }
                        // The SDK starts with the creative's own partner name and the resolved app
                        // id.
                        ThirdPartySdkHelper.initThirdPartySdk(AdsManager.instance.application, thirdPartner, appId)
                    }
                }
            }

            // Backup creatives follow the same rules as primary ones, but rejections are collected
            // in unusedBackupCreatives so they are pruned from backupCreative.
            backupCreatives?.forEach { creative ->
                val thirdPartner = creative.thirdPartner
                if (thirdPartner.isNullOrBlank()) return@forEach

                val adTag = if (creative.templateId.isNullOrBlank() || creative.templateId == "temp_empty") {
                    if (creative.ext?.thirdTemplateId.isNullOrBlank()) {
                        // 如果 thirdTemplateId 也为空，使用默认的 adTagForType
                        TemplateType.templateIdForAdType(slotType)
                    } else if (creative.ext?.thirdTemplateId == "temp_empty") {
                        // 如果 templateId 为空 thirdTemplateId 等于 temp_empty
                        TemplateType.templateIdForAdType(slotType)
                    } else {
                        // 只有 thirdTemplateId 不为空且不是 temp_empty 时，才使用它
                        creative.ext?.thirdTemplateId
                    }
                } else {
                    creative.ext?.thirdTemplateId
                }

                if (thirdPartner == "AdAlliance") {
                    val invalidMapping = mutableListOf<ThirdPartner>()
                    val allianceMapping = allianceMappings?.get(creative.id)
                    allianceMapping?.thirdMappings?.forEach { tp ->
                        val appId = tp?.thirdPartnerAppId
                        val thirdParty = tp?.thirdPartner
                        if (appId.isNullOrEmpty() || thirdParty.isNullOrEmpty()) {
                            tp?.also { invalidMapping.add(it) }
                        } else {
                            ThirdPartySdkHelper.initThirdPartySdk(
                                AdsManager.instance.application,
                                thirdParty,
                                appId
                            )
                        }
                    }
                    if (invalidMapping.isNotEmpty()) {
                        allianceMapping?.thirdMappings = allianceMapping?.thirdMappings?.filter { it !in invalidMapping }
                    }
                    // 判断广告联盟是否匹配到了第三方广告
                    if (allianceMapping?.thirdMappings.isNullOrEmpty()) {
                        unusedBackupCreatives.add(creative)
                    } else {
                        // 判断模板类型是否可用
                        if (isTemplateSupported(creative, adTag)) {
                            creative.templateId = adTag
                            creative._adAllianceMapping = allianceMapping
                        } else {
                            unusedBackupCreatives.add(creative)
                        }
                    }
                } else {
                    val appId = resourceMappings?.getAppIdWithCreativeId(creative.id)
                    val slotId = resourceMappings?.getSlotIdWithCreativeId(creative.id)
                    if (appId.isNullOrBlank() || slotId.isNullOrBlank() || !isTemplateSupported(creative, adTag)) {
                        unusedBackupCreatives.add(creative)
                    } else {
                        creative.templateId = adTag
                        creative._outAdPlInfo = OutAdPlInfo().apply {
                            injectSlotAppId(appId)
                            injectSlotAdId(slotId)
                        }
                        ThirdPartySdkHelper.initThirdPartySdk(AdsManager.instance.application, thirdPartner, appId)
                    }
                }
            }
        }
        // 批量删除无效或不支持的创意
        if (invalidCreatives.isNotEmpty()) adSourcesData.creative = adSourcesData.creative?.filter { it !in invalidCreatives }
        // Each list is reassigned only when something was rejected, so an untouched list keeps its
        // original object and a null list stays null.
        if (unusedBackupCreatives.isNotEmpty()) adSourcesData.backupCreative = adSourcesData.backupCreative?.filter { it !in unusedBackupCreatives }
    }

    /**
     * 数据投递给调用方(可直接修改实现)
     * @param adSourcesBean 广告源数据
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    open suspend fun deliverAdSource(
        adSourcesBean: HBAdSourcesBean,
        onSuccess: (adSourcesBean: HBAdSourcesBean) -> Unit,
        onError: (errCode: Int, errMessage: String) -> Unit
    ) {
        // Default delivery succeeds at once; onError is unused here and is there for overrides
        // that reject a source.
        onSuccess.invoke(adSourcesBean)
    }

    /**
     * 数据投递给调用方(多条数据)(可直接修改实现)
     * @param adSources 广告源数据列表
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    open suspend fun deliverAdSources(
        adSources: List<HBAdSourcesBean>,
        onSuccess: (adSources: List<HBAdSourcesBean>) -> Unit,
        onError: (errCode: Int, errMessage: String) -> Unit
    ) {
        // Same default for batches: the whole list is forwarded unchanged, and an override may
        // trim or reorder it before calling onSuccess.
        onSuccess.invoke(adSources)
    }
}
