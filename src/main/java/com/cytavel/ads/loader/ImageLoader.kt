/*
 * Preloads an image with the Glide-style request builder and suspends until the load finishes,
 * fails or is cancelled. handle forwards to loadImage, which sizes the request from the request's
 * width and height and applies the transform chosen by buildOptions. It then caches source data on
 * disk at immediate priority and calls preload. A local called flag shared by every resume site
 * makes the first outcome win: success and a blank src give an empty response, a load failure or
 * setup exception gives -1, and cancellation gives -2.
 */
package com.cytavel.ads.loader

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glideMock.Glide
import com.bumptech.glideMock.Priority
import com.bumptech.glideMock.load.DataSource
import com.bumptech.glideMock.load.engine.DiskCacheStrategy
import com.bumptech.glideMock.load.engine.GlideException
import com.bumptech.glideMock.request.RequestListener
import com.bumptech.glideMock.request.RequestOptions
import com.bumptech.glideMock.request.target.Target
import com.cytavel.ads.ext.AdDebugger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 通用图片资源加载。
 */
internal class ImageLoader : ResourceHandler {

    override suspend fun handle(context: Context, request: ResourceRequest): Response<Any> {
        return loadImage(context, request)
    }

    /**
     * Maps the request's single scaleType to options: fit center and center crop get their
     * transform, while center inside and the default both fall through to plain options with no
     * transform.
     */
    private fun buildOptions(request: ResourceRequest): RequestOptions {
        return if (request.isCenterInside()) {
            RequestOptions()
        } else if (request.isFitCenter()) {
            RequestOptions.fitCenterTransform()
        } else if (request.isCenterCrop()) {
            RequestOptions.centerCropTransform()
        } else {
            RequestOptions()
        }
    }

    private suspend fun loadImage(context: Context, request: ResourceRequest): Response<Any> {
        return suspendCancellableCoroutine { cont ->
            var called = false
            val url = request.src
            // A missing width or height becomes -1, so the size checks below treat it like any
            // other non-positive value.
            val width = request.width ?: -1
            val height = request.height ?: -1
            // A blank src counts as success with nothing to load rather than as an error.
            if (url.isNullOrBlank()) {
                kotlin.runCatching {
                    AdDebugger()
                    if (!called) {
                        called = true
                        cont.resume(Response.empty())
                    }
                }.onFailure {
                    it.printStackTrace()
                }
            } else {
                kotlin.runCatching {
                    // Registered first inside the guarded block, so a cancellation during the load
                    // reports -2 through the same called check.
                    cont.invokeOnCancellation {
                        if (!called) {
                            called = true
                            kotlin.runCatching {
                                AdDebugger()
                                cont.resume(Response.error(-2, "取消图片素材的下载"))
                            }.onFailure {
                                it.printStackTrace()
                            }
                        }
                    }
                    val ctx = context
                    val builder = Glide.with(ctx).load(url)
                    // The override is applied only when both sides are positive; with width 300
                    // and height null nothing is overridden.
                    if (width > 0 && height > 0) {
                        builder.override(width, height)
                    }
                    // Each non-positive side is replaced by Int.MIN_VALUE for preload, so width
                    // 300 and height -1 preload with (300, Int.MIN_VALUE).
                    var widthToListener = width
                    if (width <= 0) {
                        widthToListener = Int.MIN_VALUE
                    }
                    var heightToListener = height
                    if (height <= 0) {
                        heightToListener = Int.MIN_VALUE
                    }
                    // Both listener methods resume at most once through called and return false.
                    builder.listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
                        ): Boolean {
                            kotlin.runCatching {
                                AdDebugger()
                                if (!called) {
                                    called = true
                                    cont.resume(Response.error(-1, "资源下载失败"))
                                }
                            }.onFailure {
                                it.printStackTrace()
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            kotlin.runCatching {
                                AdDebugger()
                                if (!called) {
                                    called = true
                                    cont.resume(Response.empty())
                                }
                            }.onFailure {
                                it.printStackTrace()
                            }
                            return false
                        }
                    }).apply(buildOptions(request)).diskCacheStrategy(DiskCacheStrategy.DATA).priority(Priority.IMMEDIATE)
                        .preload(widthToListener, heightToListener)
                }.onFailure {
                    // Any exception thrown while registering the cancellation handler or building
                    // and starting the preload lands here and resumes with -1 and the exception's
                    // text, unless a listener has already resumed.
                    kotlin.runCatching {
                        AdDebugger()
                        if (!called) {
                            called = true
                            cont.resume(Response.error(-1, "图片素材下载出错: $it"))
                        }
                    }.onFailure {
                        it.printStackTrace()
                    }
                }
            }
        }
    }
}
