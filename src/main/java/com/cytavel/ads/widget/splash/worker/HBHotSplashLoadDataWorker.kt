/*
 * Background WorkManager job that reads a JSON ad-source record stored under the ad unit id,
 * checks that it has creatives, and hands it to SplashCacheWorker to save files into the given
 * directory. doWork validates the input and the stored record, then blocks on
 * saveCreativeBlocking. That call runs the suspend saveCreative in the lazily built JobScope's
 * coroutine context. saveCreative resolves the folder with ensureDirectory before caching.
 */
package com.cytavel.ads.widget.splash.worker

import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.adLog
import com.cytavel.ads.splash.cache.CacheDelegate
import com.cytavel.ads.util.JsonUtils
import com.cytavel.bundlelibrary.c.JobScope
import kotlinx.coroutines.runBlocking
import java.io.File

class HBHotSplashLoadDataWorker(
    var context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * Built on first use by saveCreativeBlocking; inside doWork, the local cache delegate shadows
     * this name.
     */
    private val cache by lazy {
        JobScope()
    }

    override fun doWork(): Result {
        val adUnitId = inputData.getString("adUnitId")
            ?: return Result.failure()

        val cachePath = inputData.getString("cachePath")
            ?: return Result.failure()

        // A missing key counts as true, and the value is passed on as the isTest flag to
        // SplashCacheWorker.
        val isTest = inputData.getBoolean("hasColdSplash", true)

        val cacheKey = adUnitId
        // Reads the string stored under the ad unit id, with an empty string when nothing is
        // stored.
        val cache by CacheDelegate(cacheKey, "")
        if (TextUtils.isEmpty(cache)) return Result.failure()

        val adSources = JsonUtils.fromJson(cache, HBAdSourcesBean::class.java) ?: return Result.failure()
        val creative = adSources.creative
        if (creative.isNullOrEmpty()) return Result.failure()
        // Success depends only on the blocking call finishing: saveCreativeBlocking yields true
        // even when saveCreative returns early or its caching throws.
        return if (saveCreativeBlocking(adSources, cachePath, isTest)) {
            Result.success()
        } else Result.failure()
    }

    private fun saveCreativeBlocking(
        adSources: HBAdSourcesBean,
        cachePath: String,
        hasColdSplash: Boolean,
    ) = runBlocking(cache.coroutineContext) {
        saveCreative(adSources, cachePath, hasColdSplash)
        true
    }

    private suspend fun saveCreative(
        adSources: HBAdSourcesBean,
        cachePath: String,
        hasColdSplash: Boolean,
    )  {
        if (cachePath.isEmpty()) {
            adLog("开屏下载任务，path 不能是空")
            return
        }

        val tmpFolder = ensureDirectory(cachePath) ?: run {
            adLog("开屏下载任务，目录创建失败: $cachePath")
            return
        }

        try {
            val cacheWorker = SplashCacheWorker(tmpFolder)
            cacheWorker.cacheSources(adSources, isTest = hasColdSplash)
        } catch (_: Throwable) {

        }
    }

    /**
     * Returns an existing path as is and creates a missing one with its parents. Gives null for a
     * null or empty path, a failed mkdirs, or any thrown error.
     */
    private fun ensureDirectory(path: String?): File? {
        return try {
            if (path.isNullOrEmpty()) return null
            val dir = File(path)
            if (dir.exists().not()) {
                if (dir.mkdirs()) dir else null
            } else {
                dir
            }
        } catch (e: Throwable) {
            adLog(e.toString())
            null
        }

    }
}
