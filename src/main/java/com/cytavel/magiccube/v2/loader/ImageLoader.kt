/*
 * Preloads one remote image into Glide's memory and disk caches and suspends until Glide reports
 * the outcome. load delegates to loadImage, which reads the URL and an optional width and height
 * from the PreloadDispatcher's values for the StateModel's fields, then starts a Glide preload.
 * The listener's success and failure callbacks and the catch block each report through the local
 * resumeSafety helper. A missing or blank URL returns success with null data at once, and no
 * request is made.
 */
package com.cytavel.magiccube.v2.loader

import android.content.Context
import com.cytavel.magiccube.parser.util.RpxParser
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cytavel.magiccube.model.ApiResult
import com.cytavel.magiccube.model.contractmodel.StateModel
import com.cytavel.magiccube.parser.core.ErrorCodes
import com.cytavel.magiccube.util.runSafely
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ImageLoader: Loader {
    override suspend fun load(
        context: Context,
        dispatcher: PreloadDispatcher,
        item: StateModel
    ): ApiResult<Any> {
        return loadImage(context,dispatcher,item)
    }

    private suspend fun loadImage(
        context: Context,
        dispatcher: PreloadDispatcher,
        item: StateModel
    ):ApiResult<Any>{
        return suspendCoroutine { cont ->
            var isResumed = false
            // Resumes the continuation at most once, guarded by isResumed, because resuming a
            // continuation twice throws IllegalStateException. Whichever outcome path reports
            // first wins.
            fun resumeSafety(v: ApiResult<Any>) {
                runSafely {
                    if (!isResumed) {
                        isResumed = true
                        cont.resume(v)
                    }
                }
            }

            val url: String? = dispatcher.getValue(item.blockText).string
            val lottieUrl: String? = dispatcher.getValue(item.lottieUrl).string
            // Width comes from the lottieUrl field, parsed by RpxParser and truncated to Int. A
            // null field or a null parse gives -1.
            val lWidth = lottieUrl?.let { RpxParser.parse(it)?.toInt() } ?: -1
            val interruptText: String? = dispatcher.getValue(item.interruptText).string
            // Height is derived the same way, from interruptText.
            val lHeight = interruptText?.let { RpxParser.parse(it)?.toInt() } ?: -1
            val alias: String? =  dispatcher.getValue(item.alias).string

            // Nothing to fetch counts as success, so a StateModel without an image never fails the
            // preload.
            if (url.isNullOrBlank()) {
                resumeSafety(ApiResult.ResultFactory.success(null))
                return@suspendCoroutine
            }
            try {
                val r =  Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .listener(object : RequestListener<String, GlideDrawable> {
                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            resumeSafety(
                                ApiResult.ResultFactory.failure(
                                    ErrorCodes.StatusCodes.failureCode(),"资源下载失败"
                                )
                            )
                            // Returning false lets Glide carry on with its own handling of the
                            // target. This listener only reports the outcome to the coroutine.
                            return false
                        }

                        override fun onResourceReady(
                            resource: GlideDrawable?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            resumeSafety(ApiResult.ResultFactory.success(null))
                            return false
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(
                        Priority.IMMEDIATE
                    )
                // A size that is not positive falls back to SIZE_ORIGINAL. For example, -1 or 0
                // becomes SIZE_ORIGINAL, while 120 is passed on as 120.
                val tw = if (lWidth > 0) lWidth else Target.SIZE_ORIGINAL
                val th = if (lHeight > 0) lHeight else Target.SIZE_ORIGINAL
                r.preload(tw, th)
            } catch (e: Throwable) {
                resumeSafety(
                    ApiResult.ResultFactory.failure(
                        ErrorCodes.StatusCodes.failureCode(),"资源下载失败"
                    )
                )
            }
        }
    }
}
