/*
 * Wraps one lazily created main-thread Handler and one cached thread pool. The other names are
 * aliases of runOnMain, post and runInBackground.
 */
package com.cytavel.ads.library_ads_base.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Executors

/** Main-thread and background execution of the ad adapters' callbacks. */
object ThreadUtils {
    private const val TAG = "HBAndroidMobileAds"
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * A cached pool reuses idle threads and starts new ones when none is free, so background tasks
     * do not wait in a queue.
     */
    private val background by lazy { Executors.newCachedThreadPool() }

    @JvmStatic
    fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [block] now when on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs before this call returns; use post to defer it until
        // the current message has finished.
        if (isMainThread()) block() else mainHandler.post(block)
    }

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) = runOnMain(block)

    /** Always posts [block] to the main thread. */
    @JvmStatic
    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }

    @JvmStatic
    fun runInBackground(block: () -> Unit) {
        background.execute(block)
    }

    @JvmStatic
    fun execute(block: () -> Unit) = runInBackground(block)

    @JvmStatic
    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}

fun runOnUiThread(block: () -> Unit) = ThreadUtils.runOnMain(block)

fun runOnMainThread(block: () -> Unit) = ThreadUtils.runOnMain(block)
