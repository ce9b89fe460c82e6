/*
 * Decides whether a cached splash ad can be shown and keeps the per-creative display records that
 * this decision reads. A cached ad source is read as JSON through CacheDelegate, but only once its
 * companion has-advert flag is true. selectCreative filters creatives by date window, festival
 * rules and frequency caps. canShow reads the counters and last-display times that
 * incrementDisplayCount and recordDisplay write, so those writers must run after each real display
 * for the caps to take effect. The remaining helpers parse rgba colours and resolve or delete
 * cached media files by URL key.
 */
package com.cytavel.ads.widget.splash.worker

import android.graphics.Color
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.log
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.util.AdUrlCollector
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.DateUtils
import com.cytavel.ads.util.ImageCachePaths
import com.cytavel.ads.util.JsonUtils
import com.cytavel.ads.exposure.cache.CacheRegistry
import com.cytavel.ads.splash.cache.CacheDelegate
import com.cytavel.ads.splash.cache.SplashCache
import com.cytavel.ads.trigger.SplashTriggerUtils
import java.io.File

internal object SplashAdHelper {

    /**
     * One shared buffer for the whole object, so text appended by any caller stays for the life of
     * the process.
     */
    private val logBuilder = StringBuilder("Splash:")
    fun getLogBuilder(): StringBuilder = logBuilder
    /**
     * check has data and loading
     */
    fun loadCachedAd(adUnitId: String): HBAdSourcesBean? {
        // The flag key is the ad unit id plus the worker's suffix; the payload itself is stored
        // under the bare ad unit id.
        val hasAdv by CacheDelegate(adUnitId + HBSplashLoadDataWorker.hasAdvertSuffix, false)
        return if (hasAdv) {
            val cache by CacheDelegate(adUnitId, "")
            JsonUtils.fromJson(cache, HBAdSourcesBean::class.java)
        } else {
            null
        }
    }

    /**
     * check loaded data use for show
     */
    fun isAdReady(adUnitId: String): Boolean {
        val hasAdv by CacheDelegate(adUnitId + HBSplashLoadDataWorker.hasAdvertSuffix, false)
        if (!hasAdv) return false
        val cache by CacheDelegate(adUnitId, "")
        val bean = JsonUtils.fromJson(cache, HBAdSourcesBean::class.java)
        // Passes no success callback, so this only asks whether some creative would be picked; the
        // failure reason goes to the log.
        return bean != null
                && selectCreative(bean, null) { _, message ->
            log(message)
        }
    }

    fun selectCreative(
        bean: HBAdSourcesBean?,
        success: ((HBAdCreativeBean) -> Unit)?,
        error: ((Int, String) -> Unit)?
    ): Boolean {
        // Gathers every period examined, for the error message. Because any() stops at the first
        // match, it lists all periods only when nothing matches.
        val creatives = StringBuilder()
        val displayCreative = bean?.creative?.filter { creativeBean ->
            creativeBean.ext?.displayPeriod?.any { period: HBAdCreativeBean.AdCreativeExtBean.DateBean ->
                val start = DateUtils.parseToMillis(period.start)
                val end = DateUtils.parseToMillis(period.end)
                creatives.append("[${period.start}, ${period.end}]")
                // Both ends are inclusive; a creative with no ext or no periods counts as out of
                // window.
                System.currentTimeMillis() in start..end
            } ?: false
        }
        if (displayCreative.isNullOrEmpty()) {
            error?.invoke(
                6,
                "不在活动生效时间范围内 ${System.currentTimeMillis()} $creatives"
            )
            return false
        }
        // Festival candidates need both a festival type and a festival time, and are tried from
        // highest to lowest priority.
        val festivals = displayCreative.filter { bean ->
            !bean.findFestivalType().isNullOrEmpty() && !bean.modeSegment?.festivalModel?.festivalTime.isNullOrEmpty()
        }.sortedByDescending { it.findFestivalPriority() }
        //是否有配置节日属性的开屏广告,配置了时间结果相同并且满足频控时优先展示
        val festivalCreative = festivals.firstOrNull { i ->
            canShow(
                i.id, i.ext?.capFrequency, i.ext?.displayInterval ?: 0
            ) &&
                    DateUtils.isSameDay(i.modeSegment?.festivalModel?.festivalTime) &&
                    !i.instantCreative
        }

        if (festivalCreative != null) {
            success?.invoke(festivalCreative)
            return true
        } else {//没有节日配置，正常流程
            // A third-partner creative bypasses the local frequency cap, but festival and instant
            // creatives are always excluded here.
            val filterCreative = displayCreative.firstOrNull { creativeBean ->
                (creativeBean.withThirdPartner()
                        || canShow(
                    creativeBean.id, creativeBean.ext?.capFrequency, creativeBean.ext?.displayInterval
                        ?: 0
                ))
                        //剔除节日开屏素材
                        && creativeBean.findFestivalType().isNullOrEmpty() && !creativeBean.instantCreative
            }
            if (filterCreative != null) {
                success?.invoke(filterCreative)
                return true
            } else {
                // Code 4 means every in-window creative was capped or excluded; code 6 above means
                // none was in its date window.
                error?.invoke(4, "超过疲劳度限制")
                return false
            }
        }
    }

    /**
     * 记录开屏广告显示次数
     */
    fun incrementDisplayCount(flag: String?) {
        flag ?: return
        // The same prefix is used by canShow and clearDisplayRecords, so the flag passed here must
        // match the id given to canShow.
        val key = "hb_ad_splash_times$flag"
        val times = getTimesStore().getInt(key, 0)
        getTimesStore().putInt(key, times + 1).save()
    }

    /**
     * 最近一次展示的开屏广告时间
     * @param flag 获取缓存的key
     * @param displayKey 唯一后缀，用于区分不同展示的上次显示的时间
     */
    fun recordDisplay(flag: String?, displayKey: String?) {
        // The time is stored under displayKey, and SplashCache receives the same instant under
        // flag.
        displayKey ?: return
        val key = "hb_ad_splash_last_display_times$displayKey"
        val now = System.currentTimeMillis()
        getLastDisplayStore().putLong(key, now).save()
        if (!flag.isNullOrBlank()) {
            SplashCache.setSplashShowTimestamp(flag, now)
        }
    }

    /**
     * 累加开屏广告展示次数并记录展示日期
     */
    fun recordDailyDisplay(flag: String?) {
        if (flag.isNullOrBlank()) return
        // The count is bumped only when the date formats to a non-blank string, so the count and
        // the date are written together or not at all.
        val todayDate = DateUtils.formatMillis(System.currentTimeMillis())
        if (!todayDate.isNullOrBlank()) {
            val count = SplashCache.getSplashShowCount(flag)
            SplashCache.setSplashShowCount(flag, count + 1)
            SplashCache.setSplashShowTime(flag, todayDate)
        }
    }

    /**
     * 清除开屏广告显示次数记录
     */
    fun clearDisplayRecords(flag: String?) {
        // A null flag gives keys ending in the text "null" rather than skipping.
        val timesKey = "hb_ad_splash_times$flag"
        getTimesStore().remove(timesKey).save()
        val lastTimeKey = "hb_ad_splash_last_display_times$flag"
        getLastDisplayStore().remove(lastTimeKey)
    }

    /**
     * The store name matches the key prefix used inside it.
     */
    private fun getTimesStore() = CacheRegistry.getCache(
        AdsManager.getApplication(),
        SPLASH_TIMES_KEY,
        20,
        1
    )

    private fun getLastDisplayStore() = CacheRegistry.getCache(
        AdsManager.getApplication(),
        LAST_DISPLAY_TIMES_KEY,
        20,
        1
    )

    /**
     * 校验是否能展示，最大展示次数和最小展示间隔时间
     * @param flag 对应的缓存的key
     * @param maxTimes 最大展示次数
     * @param minLastDisplayTime 最小展示间隔时间(秒)
     * @return true 可以， false 不可以
     */
    fun canShow(
        flag: String?,
        maxTimes: Int? = 0,
        minLastDisplayTime: Int
    ): Boolean {
        // Checks run in order: a null id blocks, then the count cap, then the interval.
        if (flag == null) return false
        val times = getTimesStore().getInt("hb_ad_splash_times$flag", 0)
        // A cap of null or zero or less means unlimited.
        if (maxTimes != null && maxTimes > 0 && times >= maxTimes) {
            return false
        }
        val lastDisplayTime =
            getLastDisplayStore().getLong("hb_ad_splash_last_display_times$flag", 0)
        // Zero interval or no recorded display allows showing. Example: interval 30 s, last shown
        // 20 s ago, 30000 < 20000 is false, so it is blocked; shown 40 s ago, it is allowed.
        return if (minLastDisplayTime == 0 || lastDisplayTime == 0L) {
            true
        } else (minLastDisplayTime * 1000) < (System.currentTimeMillis() - lastDisplayTime)
    }

    /**
     * 初始化广告上报追传的url
     */
    fun getFirstCreative(bean: HBAdSourcesBean?): HBAdCreativeBean? {
        val creatives = bean?.creative
        if (bean == null || creatives.isNullOrEmpty()) {
            return null
        }
        // Only the first creative gets its trackers filled, using the source-level ext and index
        // 0.
        return creatives.getOrNull(0)?.apply {
            fillTracker(bean.ext, 0)
        }
    }

    fun String?.parseColor(): Int {
        var color = ""
        if (this != null) {
            // Strips spaces and the rgba wrapper, leaving values like "255,0,0,0.5".
            val colorArray = replace(" ", "").replace("rgba(", "").replace(")", "")
            try {
                val array = colorArray.split(",")
                // Alpha comes from a 0 to 1 fraction: 0.5 × 255 = 127.5, truncated to 127, which
                // is "7f". Single hex digits are left-padded with a zero.
                val a: String =
                    "#" + Integer.toHexString((array[3].toFloat() * 255).toInt()).let {
                        if (it.length < 2) {
                            "0$it"
                        } else {
                            it
                        }
                    }
                val r: String =
                    a + Integer.toHexString(array[0].toInt()).let { if (it.length < 2) "0$it" else it }
                val g: String =
                    r + Integer.toHexString(array[1].toInt()).let { if (it.length < 2) "0$it" else it }
                // Builds #AARRGGBB, so "rgba(255, 0, 0, 0.5)" becomes "#7fff0000".
                val b: String =
                    g + Integer.toHexString(array[2].toInt()).let { if (it.length < 2) "0$it" else it }
                color = b
            } catch (e: Exception) {
            }
        }
        // On null input or any parse failure, color stays empty, parseColor throws, and opaque
        // white is returned.
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.parseColor("#FFFFFFFF")
        }
    }

    fun deleteCacheFile(adCreativeBean: HBAdCreativeBean?) {
        if (adCreativeBean == null) return
        val url = SplashTriggerUtils.getMediaUrl(adCreativeBean)
        if (url.isNullOrBlank()) return
        val dir = adCreativeBean.getSegmentCacheFilePath()
        if (dir.isNullOrBlank()) return
        try {
            // The file name comes from the creative's own safe-name setting, so it matches how the
            // file was saved.
            val key =
                AdUrlCollector.getUrlKey(url, adCreativeBean.hasUseSafeCacheFileName())
            File(File(dir), key).delete()
        } catch (e: Exception) {
        }
    }

    fun getMediaUrl(
        adCreativeBean: HBAdCreativeBean?,
        isCache: String?
    ): String? {
        adCreativeBean ?: return null
        // Video templates use the video URL and all others the image URL; the lookup key always
        // uses safe-name mode.
        val url = if ("temp_video" == adCreativeBean.templateId) {
            adCreativeBean.modeSegment?.video?.videoUrl
        } else {
            adCreativeBean.modeSegment?.image?.url
        }
        if (url.isNullOrBlank()) return null
        val key = AdUrlCollector.getUrlKey(url, true)
        return ImageCachePaths.getCachedPath(key, isCache)
    }

    fun isMediaCached(
        adCreativeBean: HBAdCreativeBean,
        dir: String? = AdConstants.dcimPath
    ): Boolean {
        // URL choice is the same as in getMediaUrl, so this checks the file that getMediaUrl would
        // return.
        val url = if ("temp_video" == adCreativeBean.templateId) {
            adCreativeBean.modeSegment?.video?.videoUrl
        } else {
            adCreativeBean.modeSegment?.image?.url
        }
        return isUrlCached(url, dir)
    }

    fun isOpenScreenButtonCached(
        adCreativeBean: HBAdCreativeBean,
        dir: String? = AdConstants.dcimPath
    ): Boolean {
        val url = adCreativeBean.ext?.openScreenConfig?.buttonImageUrl
        return isUrlCached(url, dir)
    }

    fun isUrlCached(url: String?, dir: String? = AdConstants.dcimPath): Boolean {
        url ?: return false
        if (url.isBlank()) return false
        val key = AdUrlCollector.getUrlKey(url, true)
        val cachePath = ImageCachePaths.getCachedPath(key, dir)
        // The media counts as cached whenever the path lookup returns a non-blank path.
        return !cachePath.isNullOrBlank()
    }

    fun isUrlValid(url: String?): Boolean {
        return ImageCachePaths.isFileExists(url)
    }

    /**
     * Used as both the store name and the key prefix inside that store.
     */
    private const val SPLASH_TIMES_KEY = "hb_ad_splash_times"

    private const val LAST_DISPLAY_TIMES_KEY = "hb_ad_splash_last_display_times"
}
