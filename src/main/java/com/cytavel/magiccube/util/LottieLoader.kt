/*
 * Loads Lottie animations from a URL and delivers them to a callback on the main thread. loadAsync
 * starts a coroutine on the IO dispatcher and suspends in awaitLottie until Lottie reports a
 * composition or a failure. It then switches to Main to call the callback, passing null on
 * failure. Lottie caches each download under buildCacheKey's key.
 */
package com.cytavel.magiccube.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.magiccube.parser.UnitParser
import com.cytavel.publicbundle.logger.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object LottieLoader {

    @JvmStatic
    fun loadAsync(
        context: Context,
        url: String,
        callback: (LottieComposition?) -> Unit
    ) {
        // An Activity already reported destroyed gets neither a load nor a callback.
        if (context is Activity && UnitParser.isActivityDestroyed(context)) return

        JobScope().launch(Dispatchers.IO) {
            try {
                // A null composition ends the coroutine here, so in that case the callback is
                // never invoked.
                val composition = awaitLottie(context, url) ?: return@launch

                withContext(Dispatchers.Main) {
                    // This is checked again because the activity can be destroyed while the
                    // download runs.
                    if (context is Activity && UnitParser.isActivityDestroyed(context)) return@withContext
                    callback(composition)
                }
            } catch (e: Exception) {
                // Any failure passed on by awaitLottie lands here, so the caller receives null
                // instead of a composition.
                LoggerManager.error("MagicClub LottieHelper", e)
                withContext(Dispatchers.Main) {
                    if (context is Activity && UnitParser.isActivityDestroyed(context)) return@withContext
                    callback(null)
                }
            }
        }
    }

    @JvmStatic
    suspend inline fun awaitLottie(
        context: Context,
        url: String
    ): LottieComposition? = suspendCancellableCoroutine { cont ->

        var hasResumed = false
        LottieCompositionFactory.fromUrl(
            context,
            url,
            buildCacheKey(url)
        ).apply {
            addListener(object : LottieListener<LottieComposition?> {
                override fun onResult(result: LottieComposition?) {
                    // Both listeners can fire, and resuming a continuation twice throws.
                    // hasResumed and isActive let only the first outcome through, and skip it once
                    // the coroutine is cancelled.
                    if (!hasResumed && cont.isActive) {
                        hasResumed = true
                        cont.resume(result)
                    }
                }
            })
            addFailureListener(object : LottieListener<Throwable> {
                override fun onResult(result: Throwable) {
                    if (!hasResumed && cont.isActive) {
                        hasResumed = true
                        cont.resumeWithException(result)
                    }
                }
            })
        }
    }

    // Cache key is the URL without its signing query parameters
    @JvmStatic
    fun buildCacheKey(url: String): String {
        val uri = Uri.parse(url)

        val builder = Uri.Builder().apply {
            scheme(uri.scheme)
            authority(uri.authority)
            path(uri.path)

            for (key in uri.queryParameterNames) {
                if (TextUtils.equals("Expires", key)
                    || TextUtils.equals("Signature", key)
                    || TextUtils.equals("OSSAccessKeyId", key)
                ) {
                    continue
                }
                appendQueryParameter(key, uri.getQueryParameter(key))
            }
        }

        val finalKey = builder.build().toString()
        AppLogger.log("cacheKey:${finalKey}")
        return finalKey
    }

    /** Resumes a preload with the loaded composition, once (a later result or failure is dropped). */
    class LottieSuccessListener(
        private val resumed: kotlin.jvm.internal.Ref.BooleanRef,
        private val cont: kotlinx.coroutines.CancellableContinuation<LottieComposition?>
    ) : LottieListener<LottieComposition> {
        override fun onResult(result: LottieComposition?) {
            if (!resumed.element && cont.isActive) {
                resumed.element = true
                cont.resume(result)
            }
        }
    }

    /** Ends a preload with the load failure, once. */
    class LottieFailureListener(
        private val resumed: kotlin.jvm.internal.Ref.BooleanRef,
        private val cont: kotlinx.coroutines.CancellableContinuation<LottieComposition?>
    ) : LottieListener<Throwable> {
        override fun onResult(result: Throwable) {
            if (!resumed.element && cont.isActive) {
                resumed.element = true
                cont.resumeWithException(result)
            }
        }
    }
}
