/*
 * Background WorkManager job that preloads a splash ad for one ad unit id over the network,
 * records whether an ad came back, and saves that ad's files into AdConstants.dcimPath. doWork
 * passes the id to preloadAd, which blocks on the JobScope coroutine context while calling
 * AdRepository.fetchAds. It then picks the ad whose impid matches, stores the flag through
 * CacheDelegate, and caches the ad with SplashCacheWorker.
 */
package com.cytavel.ads.widget.splash.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.ext.adLog
import com.cytavel.ads.splash.cache.CacheDelegate
import com.cytavel.bundlelibrary.c.JobScope
import kotlinx.coroutines.runBlocking
import java.io.File

class HBSplashLoadDataWorker(
    var context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    companion object {
        /**
         * Appended to the ad unit id to form the key for the has-ad flag; it is exposed through
         * hasAdvertSuffix so the same key can be built outside this class.
         */
        private val hasAdvertKey = "_hasAdvert"
        val hasAdvertSuffix: String get() = hasAdvertKey
    }

    private val tag = "HBSplashLoadDataWorker"

    private val cache by lazy {
        JobScope()
    }

    override fun doWork(): Result {
        val adUnitId = inputData.getString("adUnitId")
            ?: return Result.failure()
        return if (preloadAd(adUnitId)) {
            Result.success()
        } else Result.failure()
    }

    private fun preloadAd(adUnitId: String): Boolean {
        return runBlocking(cache.coroutineContext) {
            // Marks the request for this single unit as a preload, keyed by the same id passed in
            // the array.
            val adUnitIdMeta = mapOf(
                adUnitId to mapOf(Pair("preload", true))
            )

            val response = AdRepository.fetchAds(
                Tactics.ReadNet,
                true,
                adUnitIdMeta,
                null,
                arrayOf(adUnitId)
            ) ?: return@runBlocking false

            // A null or unsuccessful response is the only path that returns false.
            if (response.isSuccess.not()) return@runBlocking false
            val data = (response.data as HBAdContent?)
            val ad = data?.adm?.firstOrNull {
                it.impid == adUnitId
            }

            // Written on every successful response; it is set to false when no ad matches, which
            // overwrites an earlier true.
            var cache: Boolean by CacheDelegate(adUnitId + hasAdvertSuffix, false)
            cache = ad != null

            val savePath = AdConstants.dcimPath
            val tmpDir = ensureDirectory(savePath)

            try {
                // Caching is skipped when the directory can't be made or no ad matched. Thrown
                // errors are caught, so the result stays true.
                if (tmpDir != null && ad != null) {
                    SplashCacheWorker(tmpDir).cacheSources(ad, isTest = true)
                }
            } catch (_: Throwable) {

            }

            true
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
