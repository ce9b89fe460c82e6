/*
 * Runs on the IO dispatcher, so it can be awaited from the main thread without blocking it.
 */
package com.cytavel.ads.widget.insert

import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.download.DownloadManager
import com.cytavel.ads.util.AdUrlCollector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Checks that an insert ad's media is on the device before its dialog opens: the material of the
 * first creative (the one the dialog shows) that is not in the ad cache yet is downloaded.
 */
internal object InsertAdValidator {

    /** True when every material of the first creative is (now) in the cache. */
    suspend fun preloadAdSources(ads: HBAdSourcesBean): Boolean = withContext(Dispatchers.IO) {
        // A null or empty creative list gives false, the same as a failed download.
        val creative = ads.creative?.firstOrNull() ?: return@withContext false
        val cacheDir = AdConstants.dcimPath
        // all() stops at the first URL that is neither cached nor downloaded, skipping the rest; a
        // creative with no URLs at all gives true.
        AdUrlCollector.extractUrls(creative).orEmpty().all { url ->
            val fileName = AdUrlCollector.getUrlKey(url, true)
            // A regular file under the URL's key counts as cached; otherwise the download must
            // succeed for this URL to pass.
            File(cacheDir, fileName).isFile || DownloadManager.downloadAndLog(url, fileName, cacheDir)
        }
    }
}
