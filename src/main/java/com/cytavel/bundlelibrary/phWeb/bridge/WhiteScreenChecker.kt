/*
 * Detects blank (white) H5 pages after load. checkWhiteScreen picks the first configured page
 * entry whose url occurs in the current URL. scheduleCheck then posts a delayed capture on the
 * given Handler, and captureAndEvaluate scans the view's drawing cache. handleScreenshot
 * optionally uploads the bitmap before reportWhiteScreen sends a HiUbt event. whiteScreenStatus
 * and intervalSeconds are shared mutable fields that every check overwrites.
 */
package com.cytavel.bundlelibrary.phWeb.bridge

import android.graphics.Bitmap
import android.os.Handler
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.cytavel.bundlelibrary.imgupload.model.ImageUploadService
import com.cytavel.bundlelibrary.imgupload.model.api.FileUploadRequest
import com.cytavel.bundlelibrary.imgupload.model.entity.FileUploadResult
import com.cytavel.bundlelibrary.phWeb.PhWebFragment
import com.cytavel.bundlelibrary.web.hybrid.model.WhiteScreenItem
import com.cytavel.bundlelibrary.web.service.ServiceLocator
import com.cytavel.bundlelibrary.web.image.encodeToBase64Observable
import com.cytavel.bundlelibrary.web.image.scanBitmapByScale
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.publicbundle.logger.AppLogger
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 白屏检测器
 *
 * 负责页面加载过程中白屏情况的检测、截图和上报。
 */
object WhiteScreenChecker {

    const val TAG = "PhWebFragment"

    // 最近一次检测得到的白屏状态，未检测时为 -1
    @JvmStatic
    var whiteScreenStatus = -1

    // 最近一次检测所用的延迟秒数
    @JvmStatic
    var intervalSeconds = 0

    @JvmStatic
    fun checkWhiteScreen(url: String, handler: Handler?, webLayout: View, offlineStatus: Int) {
        // A blank URL or a null handler skips the check entirely; config or JSON failures below
        // are logged and swallowed.
        if (url.trim().isNotEmpty() && handler != null) {
            try {
                val phoenix = ConfigCenterManager.abTest.getModuleConfig("hitch")
                // The value is expected to be a JSON array of WhiteScreenItem objects; a missing
                // key returns null, and then no page is checked.
                val pageConfig = phoenix.getString("offline_check_white_5_60_0", null)
                if (pageConfig != null) {
                    val gson = Gson()
                    val jsonParser = JsonParser()
                    val array = jsonParser.parse(pageConfig).asJsonArray
                    val pageConfigs = mutableListOf<WhiteScreenItem>()
                    for (pageElement in array) {
                        val pageConfigItem = gson.fromJson(pageElement, WhiteScreenItem::class.java)
                        pageConfigs.add(pageConfigItem)
                    }
                    if (pageConfigs.isEmpty()) return
                    for (pageConfigItem in pageConfigs) {
                        // Matching is substring containment in config order, so the first listed
                        // entry whose url occurs in the page URL wins, even if a more specific
                        // entry comes later.
                        if (url.contains(pageConfigItem.url)) {
                            scheduleCheck(url, pageConfigItem, handler, webLayout, offlineStatus)
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "get white screen info exception")
            }
        }
    }

    @JvmStatic
    fun scheduleCheck(
        url: String,
        whiteScreenItem: WhiteScreenItem,
        handler: Handler,
        webLayout: View,
        offlineStatus: Int
    ) {
        try {
            // This is recorded before validation, so an entry with a non-positive interval or step
            // still updates intervalSeconds even though no check is posted.
            intervalSeconds = whiteScreenItem.dimensions.interval
            if (whiteScreenItem.dimensions.interval <= 0 || whiteScreenItem.dimensions.step <= 0) return
            // The interval is in seconds: an interval of 3 posts the capture 3000 ms later. It
            // runs on the handler's thread, which must be the UI thread for the view to be read.
            handler.postDelayed({
                captureAndEvaluate(webLayout, whiteScreenItem, url, offlineStatus)
            }, whiteScreenItem.dimensions.interval * 1000L)
        } catch (e: Exception) {
            Log.e(TAG, "check white screen exception")
        }
    }

    private fun captureAndEvaluate(
        webLayout: View,
        whiteScreenItem: WhiteScreenItem,
        url: String,
        offlineStatus: Int
    ) {
        webLayout.isDrawingCacheEnabled = true
        // Enabling the drawing cache builds it on demand; a null cache ends the check without
        // setting a status or sending a report.
        val bitmap = webLayout.drawingCache ?: return
        val scan = scanBitmapByScale(
            bitmap,
            whiteScreenItem.dimensions.scale,
            whiteScreenItem.dimensions.threshold,
            whiteScreenItem.dimensions.step,
            whiteScreenItem.dimensions.tolerance
        )
        // A true scan.first records status 0 and a false one records 1; scan.second is passed on
        // as the rate in both cases.
        if (scan.first) {
            whiteScreenStatus = 0
            handleScreenshot(url, scan.second, whiteScreenItem.dimensions.interval, bitmap, offlineStatus)
        } else {
            whiteScreenStatus = 1
            handleScreenshot(url, scan.second, whiteScreenItem.dimensions.interval, bitmap, offlineStatus)
        }
    }

    @JvmStatic
    fun handleScreenshot(
        url: String,
        rate: Int,
        interval: Int,
        webLayoutBitmap: Bitmap,
        offlineStatus: Int
    ) {
        // When the upload switch is on, the bitmap is Base64-encoded and uploaded on io threads.
        // The report is sent only after a successful upload; an upload error is only logged, so no
        // event goes out.
        if (OfflineConfigCenter.isUploadImageTestEnabled) {
            encodeToBase64Observable(webLayoutBitmap)
                .flatMap { s ->
                    ServiceLocator.getService(ImageUploadService::class.java)
                        .uploadFile(FileUploadRequest("", 4, s))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer<HiResponse<FileUploadResult>> { response ->
                    val status = whiteScreenStatus
                    // The status above is read from the shared field when the upload completes,
                    // not stored with the bitmap; response.data is cast to FileUploadResult.
                    val imageUrl = (response.data as FileUploadResult).getUrl()
                    reportWhiteScreen(url, status, rate, interval, imageUrl, offlineStatus)
                    AppLogger.e(TAG, (response.data as FileUploadResult).url)
                }, Consumer<Throwable> { e ->
                    AppLogger.e(TAG, "upload image error")
                })
        } else {
            // Without an upload, the event is sent at once with an empty image url.
            reportWhiteScreen(url, whiteScreenStatus, rate, interval, "", offlineStatus)
        }
    }

    @JvmStatic
    fun reportWhiteScreen(
        url: String,
        status: Int,
        rate: Int,
        interval: Int,
        imageUrl: String,
        offlineStatus: Int
    ) {
        // Each check sends one event in the "hitch" category; the status, offline status, rate and
        // interval are stored as ints.
        val event = UbtEvent("hitch_offline_h5_empty_expose", "hitch")
        event.putBusinessInfo("hitch_hybrid_white_url", url)
        event.putBusinessInfo("hitch_hybrid_white_image_url", imageUrl)
        AppLogger.e(TAG, "imageUrl: $imageUrl")
        event.putBusinessInfo("hitch_hybrid_wihte_status", status)
        event.putBusinessInfo("hitch_hybrid_white_offline_status", offlineStatus)
        event.putBusinessInfo("hitch_hybrid_white_rate", rate)
        event.putBusinessInfo("hitch_hybrid_white_interval", interval)
        HiUbtManager.getInstance().trackEvent(event)
        val instance = PhWebFragment()
        instance.flushPendingCallback()
    }
}
