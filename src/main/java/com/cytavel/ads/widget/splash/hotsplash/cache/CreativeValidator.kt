/*
 * Screens splash ad creatives through a chain of checks, each of which records a numeric state and
 * a message on the creative itself, with 0 meaning still eligible. checkAbTest, filterByCache and
 * validateCreatives mark failing creatives. selectBestCreative then walks the creative list in
 * order and takes the first one that still has state 0 and passes its file or third-party check.
 * filterByCache skips creatives that are already marked, but validateCreatives rechecks every
 * creative and resets the ones that pass to 0, so the order in which these are called decides
 * which marks survive.
 */
package com.cytavel.ads.widget.splash.hotsplash.cache

import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.OutAdPlInfo
import com.cytavel.ads.dataservice.model.ThirdPartner
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ExtConfigHolder
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.platforms.ThirdPartySdkHelper
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.DateUtils
import com.cytavel.ads.widget.splash.hotsplash.cache2.CacheHolder
import com.cytavel.ads.widget.splash.worker.SplashAdHelper

/**
 * 开屏素材校验工具类
 *
 * 将开屏素材的校验逻辑独立封装，包含：
 * - AB实验校验
 * - 缓存有效期校验
 * - 展示时间校验
 * - 疲劳度/节日校验
 * - 三方广告校验
 * - 素材优先级选择
 */
object CreativeValidator {

    /**
     * 校验结果
     */
    class ValidationResult {
        /**
         * Only validateCreatives fills this, with entries of the form "code:text,"; filterByCache
         * leaves it empty.
         */
        var message = ""
        val creatives = ArrayList<HBAdCreativeBean>()

        fun hasCreatives(): Boolean = creatives.isNotEmpty()
    }

    /**
     * 判断是否为临时模板ID（需要进行特殊处理）
     */
    private fun isTempTemplateId(templateId: String?): Boolean {
        // For any template id not in this set, selectBestCreative leaves fileValid false and
        // rejects the creative with 1003.
        return templateId == "temp_img"
                || templateId == "temp_gif"
                || templateId == "temp_video"
                || templateId == "temp_gif_json"
                || templateId == "_temp_third_splash_ad_"
    }

    /**
     * AB实验校验，不允许展示时标记素材状态并返回false
     */
    fun checkAbTest(creative: HBAdCreativeBean?, abFlag: Boolean): Boolean {
        // A null creative, or one already marked by an earlier check, returns false and its state
        // is left unchanged.
        if (creative == null) {
            return false
        }
        if (creative._localSplashCreativeCheckState != 0) {
            return false
        }
        // Partner-ad creatives and other creatives are gated by different config flags, but a
        // rejection by either flag is stored as state 1006.
        if (creative.hasPartnerAds()) {
            if (!ExtConfigHolder.isCommercialAdAllowed(abFlag)) {
                creative._localSplashCreativeCheckState = 1006
                creative._localSplashCreativeCheckStateMessage = "AB拒绝展示商业化广告"
                return false
            }
        } else if (!ExtConfigHolder.isMonetizedAdAllowed(abFlag)) {
            creative._localSplashCreativeCheckState = 1006
            creative._localSplashCreativeCheckStateMessage = "AB拒绝展示货币化广告"
            return false
        }
        return true
    }

    /**
     * 根据缓存有效期过滤广告源，返回有效的素材列表
     */
    fun filterByCache(adSourcesBean: HBAdSourcesBean): ValidationResult {
        // A null creative list is treated as empty, so the result has no creatives.
        val list = adSourcesBean.creative ?: ArrayList()
        val result = ValidationResult()
        for (creative in list) {
            // Creatives already marked by another check are skipped silently: they are neither
            // added to the result nor marked again.
            if (creative._localSplashCreativeCheckState == 0) {
                // 无异常
                val check = checkCacheValidTime(creative)
                // The returned code is stored as the state as it is, so a rejected creative ends
                // with state 2001 or 2002.
                if (check.first != 0) {
                    creative._localSplashCreativeCheckState = check.first
                    creative._localSplashCreativeCheckStateMessage = check.second
                    if (!AdsManager.getAdsConfig().isLogDisabled()) {
                        AdLog.log(
                            "校验缓存有效期 ${creative.id} -> ${check.first}: ${check.second}",
                            "HBAndroidMobileAds_Splash"
                        )
                    }
                    continue
                }
                result.creatives.add(creative)
            }
        }
        return result
    }

    /**
     * 校验素材的缓存有效期
     */
    private fun checkCacheValidTime(creative: HBAdCreativeBean): Pair<Int, String> {
        val cacheValidTime = creative.ext?.cacheValidTime
        // A missing or blank expiry, or one that parses to a value of zero or less, is rejected
        // with 2001.
        if (cacheValidTime.isNullOrBlank()) {
            return Pair(2001, "缓存有效期是空")
        }
        val parseToMillis = DateUtils.parseToMillis(cacheValidTime)
        if (parseToMillis <= 0) {
            return Pair(2001, "cacheValidTime invalid $cacheValidTime")
        }
        // 获取当前时间的毫秒数
        val nowMillis = System.currentTimeMillis()
        // The comparison is strict, so an expiry equal to now still passes; with an expiry parsed
        // as 1000, a current time of 1000 passes and 1001 gives 2002.
        if (nowMillis > parseToMillis) { // 舍弃
            return Pair(2002, "缓存超过有效期")
        }
        return Pair(0, "")
    }

    /**
     * 校验素材
     */
    fun validateCreatives(adSourcesBean: HBAdSourcesBean): ValidationResult {
        // Unlike filterByCache, this does not skip creatives that already carry a nonzero state.
        val list = adSourcesBean.creative ?: ArrayList()
        val result = ValidationResult()
        val message = StringBuilder()
        for (creative in list) {
            val periodCheck = checkDisplayPeriod(adSourcesBean, creative)
            if (periodCheck.first != 0) {
                // The inner code (6) goes into the message, but the creative's state is always set
                // to 1001, for example the message "6:时间校验失败[...],".
                message.append(periodCheck.first).append(":").append(periodCheck.second).append(",")
                creative._localSplashCreativeCheckState = 1001
                creative._localSplashCreativeCheckStateMessage = periodCheck.second
                if (!AdsManager.getAdsConfig().isLogDisabled()) {
                    AdLog.log(
                        "校验时间 ${creative.id} -> ${periodCheck.first}: ${periodCheck.second}",
                        "HBAndroidMobileAds_Splash"
                    )
                }
                continue
            }
            // Cap or festival failures with inner code 4 or 6 are both stored as state 1002.
            val capCheck = checkCapAndFestival(creative)
            if (capCheck.first != 0) {
                message.append(capCheck.first).append(":").append(capCheck.second).append(",")
                creative._localSplashCreativeCheckState = 1002
                creative._localSplashCreativeCheckStateMessage = capCheck.second
                if (!AdsManager.getAdsConfig().isLogDisabled()) {
                    AdLog.log(
                        "校验疲劳度 ${creative.id} -> ${capCheck.first}: ${capCheck.second}",
                        "HBAndroidMobileAds_Splash"
                    )
                }
                continue
            }
            result.creatives.add(creative)
            // A creative that passes is reset to 0 here, even if it was marked by an earlier
            // check.
            creative._localSplashCreativeCheckState = 0
            // capCheck.second is always empty at this point, because only a zero code reaches this
            // line.
            creative._localSplashCreativeCheckStateMessage = capCheck.second
        }
        // The trailing comma after the last entry is kept.
        result.message = message.toString()
        return result
    }

    /**
     * 选择最优素材
     *
     * @param adSourcesBean 广告源数据
     * @param cacheDir 缓存目录路径
     * @return 选中的最优素材，如果没有有效素材则返回null
     */
    fun selectBestCreative(adSourcesBean: HBAdSourcesBean, cacheDir: String? = AdConstants.dcimPath): HBAdCreativeBean? {
        // List order acts as priority: topCreative is set at most once, and every later creative
        // with state 0 is then marked 1004.
        var topCreative: HBAdCreativeBean? = null
        adSourcesBean.creative?.forEach { creative ->
            if (creative._localSplashCreativeCheckState != 0) {
                return@forEach
            }
            if (topCreative == null) {
                // Third-party creatives skip the media file check; checkThirdPartner may also
                // change the creative's templateId and attach mapping or slot info to it.
                if (creative.withThirdPartner()) {
                    // The specific failure code (1003 or 18) is discarded, and any third-party
                    // failure becomes state 3001.
                    val (code, _) = checkThirdPartner(adSourcesBean, creative)
                    if (code != 0) {
                        creative._localSplashCreativeCheckState = 3001
                        creative._localSplashCreativeCheckStateMessage = "无效的三方广告"
                    } else {
                        creative._localSplashCreativeCheckState = 0
                        creative._localSplashCreativeCheckStateMessage = ""
                        topCreative = creative
                    }
                    return@forEach
                }
                // The video cache lookup and the media path are both computed before the template
                // check, even when the template makes them irrelevant.
                val videoCached = CacheHolder.getCache().hasCachedVideo(creative)
                val filePath = SplashAdHelper.getMediaUrl(creative, cacheDir)
                var fileValid = false
                if (isTempTemplateId(creative.templateId)) {
                    // 获取Cache
                    fileValid = when {
                        videoCached -> true
                        filePath.isNullOrBlank() -> false
                        else -> true
                    }
                }
                if (fileValid) {
                    creative._localSplashCreativeCheckState = 0
                    creative._localSplashCreativeCheckStateMessage = ""
                    topCreative = creative
                } else {
                    creative._localSplashCreativeCheckState = 1003
                    creative._localSplashCreativeCheckStateMessage = "无效的素材"
                }
            } else {
                creative._localSplashCreativeCheckState = 1004
                creative._localSplashCreativeCheckStateMessage = "优先级过低"
            }
        }
        return topCreative
    }

    /**
     * 校验三方广告配置并初始化三方SDK
     */
    private fun checkThirdPartner(adSourcesBean: HBAdSourcesBean, creative: HBAdCreativeBean): Pair<Int, String> {
        // A null partner fails with 1003, the same code used for an unsupported platform.
        val thirdPartner = creative.thirdPartner ?: return Pair(
            1003,
            "三方广告 thirdPartner 不能是空"
        )
        if (!ThirdCoreFacade.isSupportedPlatform(thirdPartner)) {
            return Pair(
                1003,
                "不支持三方广告类型[$thirdPartner]"
            )
        }
        // "AdAlliance" uses the creative's own list of partner mappings; any other partner uses
        // the single app id and slot id from resourceMappings.
        val isAllianceAd = thirdPartner == "AdAlliance"
        var appId: String?
        if (isAllianceAd) {
            // templateId is set before any failure return, so a creative that fails later keeps
            // this template id.
            creative.templateId = "_temp_third_splash_ad_"
            val adAllianceMappings = adSourcesBean.adAllianceMappings
            // 配置
            val appIds = ArrayList<ThirdPartner>()
            val mappingBean = adAllianceMappings?.get(creative.id)
            val thirdMappings = mappingBean?.thirdMappings ?: return Pair(
                18,
                "三方广告配置异常[$thirdPartner]"
            )
            // Each mapping with a non-empty app id and partner name triggers SDK initialisation.
            // Incomplete non-null mappings are collected for removal, while null entries are
            // neither initialised nor removed.
            for (m in thirdMappings) {
                appId = m?.thirdPartnerAppId
                val partnerName = m?.thirdPartner
                // 合法性
                if (appId.isNullOrEmpty() || partnerName.isNullOrEmpty()) {
                    if (m != null) {
                        appIds.add(m)
                    }
                } else {
                    // 初始化
                    ThirdPartySdkHelper.initThirdPartySdk(
                        AdsManager.getApplication(), partnerName, appId
                    )
                }
            }
            // Example: of three mappings, if one lacks an app id, the stored list is rebuilt with
            // only the other two.
            if (appIds.isNotEmpty()) {
                // 剔除Ids
                mappingBean.thirdMappings = thirdMappings.filter {
                    !appIds.contains(it)
                }
            }
            // If no mappings remain after the removal, the creative fails with code 18.
            if (mappingBean.thirdMappings.isNullOrEmpty()) {
                return Pair(
                    18,
                    "三方广告配置异常[$thirdPartner]"
                )
            }
            creative._adAllianceMapping = mappingBean
        } else {
            creative.templateId = "_temp_third_splash_ad_"
            val resourceMappings = adSourcesBean.resourceMappings
            appId = resourceMappings?.getAppIdWithCreativeId(creative.id)
            val adId = resourceMappings?.getSlotIdWithCreativeId(creative.id)
            // Both the app id and the slot id must be non-blank; the message includes both values
            // to show which one was missing.
            if (appId.isNullOrBlank() || adId.isNullOrBlank()) {
                return Pair(
                    18,
                    "三方广告配置异常[$thirdPartner $appId $adId]"
                )
            }
            // 分配AdID
            val plInfo = OutAdPlInfo().also {
                it.injectSlotAppId(appId)
                it.injectSlotAdId(adId)
            }
            // The slot app id and ad id are attached to the creative for later use by the
            // third-party load.
            creative._outAdPlInfo = plInfo
            // 初始化
            ThirdPartySdkHelper.initThirdPartySdk(AdsManager.getApplication(), thirdPartner, appId)
        }
        return Pair(0, "")
    }

    /**
     * 校验疲劳度和节日逻辑（私有方法）
     */
    private fun checkCapAndFestival(creative: HBAdCreativeBean): Pair<Int, String> {
        // 三方广告不校验疲劳度
        if (creative.withThirdPartner()) {
            // Third-party creatives pass here without any frequency or festival check.
            return Pair(0, "")
        }
        val findFestivalType = creative.findFestivalType()
        val festivalTime = creative.modeSegment?.festivalModel?.festivalTime
        val credFreq = creative.ext?.capFrequency
        // A missing display interval defaults to 0 before it is passed to canShow.
        val displayInterval = creative.ext?.displayInterval ?: 0
        // canShow is computed once and used by both the festival branch and the plain branch.
        val canShow = SplashAdHelper.canShow(creative.id, credFreq, displayInterval)
        // The festival rule applies only when both a festival type and a festival time are
        // present.
        if (!findFestivalType.isNullOrEmpty() && !festivalTime.isNullOrEmpty()) {
            // 校验当前是否是活动期间
            val matchFestivalTime = DateUtils.isSameDay(creative.modeSegment?.festivalModel?.festivalTime)
            // When both the frequency check and the date check fail, the frequency failure (4) is
            // reported.
            return if (canShow && matchFestivalTime) {
                Pair(0, "")
            } else if (!canShow) {
                Pair(4, "超出疲劳度限制")
            } else {
                Pair(6, "活动时间不在同一天, 活动类型 $findFestivalType 活动时间 $festivalTime 当前时间 ${System.currentTimeMillis()} ]")
            }
        }
        return if (canShow) {
            Pair(0, "")
        } else {
            Pair(4, "超出疲劳度限制")
        }
    }

    /**
     * 校验服务端时间是否落在素材的展示时间段内（私有方法）
     */
    private fun checkDisplayPeriod(adSourcesBean: HBAdSourcesBean, creative: HBAdCreativeBean): Pair<Int, String> {
        // A null list of display periods becomes empty, so find returns null and the creative
        // fails with code 6.
        val validDateBean = creative.ext?.displayPeriod.orEmpty()
        // Takes the first period whose inclusive start to end range contains the server timestamp;
        // for example, a start of 100, an end of 200 and a server time of 200 passes.
        val calendar = validDateBean.find {
            DateUtils.parseToMillis(it.start) <= adSourcesBean.serverTimestamp()
                    && adSourcesBean.serverTimestamp() <= DateUtils.parseToMillis(it.end)
        }
        return if (calendar == null) {
            Pair(
                6,
                "时间校验失败[${adSourcesBean.serverTimestamp()}]"
            )
        } else {
            Pair(0, "")
        }
    }
}
