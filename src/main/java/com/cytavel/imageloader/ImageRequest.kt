/*
 * Describes one image load: a source (a URL string or a resource id) plus a LoadOptions strategy,
 * turned into RequestOptions on demand. Both builders end in Builder2. The deprecated Builder
 * first copies its flat fields into a LoadOptions. The private constructor then copies the
 * strategy's values into read-only fields once. Extra transforms added through addTransform are
 * stored in the request. buildRequestOptions combines the scale type, corner radius, blur and
 * those extras, in that order.
 */
package com.cytavel.imageloader

import android.graphics.Bitmap
import com.bumptech.glideMock.load.Transformation
import com.bumptech.glideMock.load.resource.bitmap.CenterCrop
import com.bumptech.glideMock.load.resource.bitmap.CircleCrop
import com.bumptech.glideMock.load.resource.bitmap.FitCenter
import com.bumptech.glideMock.load.resource.bitmap.RoundedCorners
import com.bumptech.glideMock.request.RequestOptions
import com.cytavel.imageloader.constant.Config.SCALE
import com.cytavel.imageloader.transformation.BlurTransformation
import com.cytavel.imageloader.transformation.SquareCropTransformation

/**
 * Values are read from builder.imageStrategy once, here, so later changes to that builder or
 * strategy do not reach these fields.
 */
class ImageRequest private constructor(builder: Builder2) {
    val imageUrl: String? = builder.imageUrl
    val imageRes: Int = builder.imageRes
    val isFormat: Boolean = builder.imageStrategy.format
    val isCacheOnly: Boolean = builder.imageStrategy.cacheOnly
    val placeholder: Int = builder.imageStrategy.placeholder
    val errorRes: Int = builder.imageStrategy.errorRes
    private val cornersRadius: Int = builder.imageStrategy.cornersRadius
    val scale: SCALE = builder.imageStrategy.scale

    val loopCount: Int = builder.imageStrategy.loopCount

    private val blurRadius: Int = builder.imageStrategy.blurRadius

    /**
     * Reassigning this property leaves scale, cornersRadius, blurRadius and the other copied
     * values as they were, so buildRequestOptions keeps using the strategy given at construction.
     */
    var imageStrategy: LoadOptions? = builder.imageStrategy
    /**
     * Transforms are applied in the order they were added, always after the scale, corner and blur
     * steps.
     */
    private val transforms = mutableListOf<Transformation<Bitmap>>()

    fun addTransform(transform: Transformation<Bitmap>) {
        transforms.add(transform)
    }

    /**
     * Turns the scale type, corner radius, blur and the extra transforms into request options.
     */
    fun buildRequestOptions(): RequestOptions {
        // If scale is none of the four values checked below, these empty options are kept and only
        // blur and the extra transforms are applied.
        var options: RequestOptions = RequestOptions()
        if (scale == SCALE.FIT_CENTER) {
            // A radius above zero adds RoundedCorners after FitCenter, for example 8 gives
            // FitCenter then RoundedCorners(8). Zero or a negative radius falls back to the plain
            // fit-center options.
            options = if (cornersRadius > 0) {
                RequestOptions().transform(FitCenter(), RoundedCorners(cornersRadius))
            } else {
                RequestOptions.fitCenterTransform()
            }
        } else if (scale == SCALE.CENTER_CROP) {
            options = if (cornersRadius > 0) {
                RequestOptions().transform(CenterCrop(), RoundedCorners(cornersRadius))
            } else {
                RequestOptions.centerCropTransform()
            }
        } else if (scale == SCALE.CIRCLE_CORP) {
            // Circle cropping ignores cornersRadius.
            options = RequestOptions.bitmapTransform(CircleCrop())
        } else if (scale == SCALE.SQUARE_CROP) {
            options = if (cornersRadius > 0) {
                RequestOptions().transform(SquareCropTransformation(), RoundedCorners(cornersRadius))
            } else {
                RequestOptions().transform(SquareCropTransformation())
            }
        }
        // Blur runs after the scale step, and only for a positive radius.
        if (blurRadius > 0) {
            options = options.transform(BlurTransformation(blurRadius))
        }
        // As in the blur step above, the options that transform() returns are kept.
        for (transform in transforms) options = options.transform(transform)
        return options
    }

    /**
     * create uses the default LoadOptions, and createWithStrategy uses a LoadOptions built with
     * format set to false. createFromRes leaves the URL null and uses only the resource id.
     */
    companion object {
        @JvmStatic
        fun create(imageUrl: String?): ImageRequest {
            return Builder2(imageUrl).build()
        }

        @JvmStatic
        fun createWithStrategy(imageUrl: String?): ImageRequest {
            return Builder2(imageUrl).withImageStrategy(LoadOptions.Builder().withFormat(false).build()).build()
        }

        @JvmStatic
        fun createFromRes(imageRes: Int): ImageRequest {
            return Builder2(imageRes).build()
        }
    }

    /**
     * Keeps each option as a separate mutable field; build converts them into a LoadOptions and
     * passes it through Builder2.
     */
    @Deprecated("设计有点问题 建议使用builder2")
    data class Builder(
        val imageUrl: String? = null,
        var format: Boolean = false,
        var isCacheOnly: Boolean = false,
        var placeholder: Int = 0,
        val imageRes: Int = 0,
        var errorRes: Int = 0,
        var cornersRadius: Int = 0,
        var scale: SCALE = SCALE.CENTER_CROP,
        var blurRadius: Int = 0,
        var loopCount: Int = -1
    ) {
        constructor(imageUrl: String?) : this(
            imageUrl = imageUrl,
            format = false,
            isCacheOnly = false,
            placeholder = 0,
            imageRes = 0,
            errorRes = 0,
            cornersRadius = 0,
            scale = SCALE.CENTER_CROP,
            blurRadius = 0,
            loopCount = -1
        )

        constructor(imageRes: Int = 0) : this(
            imageUrl = null,
            format = false,
            isCacheOnly = false,
            placeholder = 0,
            imageRes = imageRes,
            errorRes = 0,
            cornersRadius = 0,
            scale = SCALE.CENTER_CROP,
            blurRadius = 0,
            loopCount = -1
        )

        fun withFormat(format: Boolean): Builder {
            this.format = format
            return this
        }

        fun withBlurRadius(blurRadius: Int): Builder {
            this.blurRadius = blurRadius
            return this
        }

        fun withScale(scale: SCALE): Builder {
            this.scale = scale
            return this
        }

        fun withCornersRadius(cornersRadius: Int): Builder {
            this.cornersRadius = cornersRadius
            return this
        }

        fun withCacheOnly(isCacheOnly: Boolean): Builder {
            this.isCacheOnly = isCacheOnly
            return this
        }

        fun withPlaceholder(placeholder: Int): Builder {
            this.placeholder = placeholder
            return this
        }

        fun withLoopCount(loopCount: Int): Builder {
            this.loopCount = loopCount
            return this
        }

        fun withErrorRes(errorRes: Int): Builder {
            this.errorRes = errorRes
            return this
        }

        /**
         * blurRadius is copied only when positive, so otherwise the LoadOptions builder keeps its
         * own blur value. Every other field is always copied, including zero values.
         */
        fun build(): ImageRequest {
            val builder = LoadOptions.Builder()
            if (blurRadius > 0) {
                builder.withBlurRadius(blurRadius)
            }

            builder.apply {
                withCacheOnly(this@Builder.isCacheOnly)
                withCornersRadius(this@Builder.cornersRadius)
                withErrorRes(this@Builder.errorRes)
                withPlaceholder(this@Builder.placeholder)
                withFormat(this@Builder.format)
                withLoopCount(this@Builder.loopCount)
                withScale(this@Builder.scale)
            }

            // Both imageUrl and imageRes are passed on, so a request can carry either one.
            return ImageRequest(Builder2(imageUrl, imageRes).withImageStrategy(builder.build()))
        }

    }

    /**
     * Holds the source and one whole LoadOptions. The constructors take a URL or a resource id,
     * each with or without a strategy, and use LoadOptions.createDefault() when none is given.
     */
    data class Builder2(
            val imageUrl: String? = null,
            val imageRes: Int = 0,
            var imageStrategy: LoadOptions = LoadOptions.createDefault()
    ) {
        constructor(imageUrl: String?):this(
                imageUrl,
                LoadOptions.createDefault()
        )
        constructor(imageUrl: String?, imageStrategy: LoadOptions) : this(
                imageUrl,
                0,
                imageStrategy
        )

        constructor(imageRes: Int = 0) : this(
                null,
                imageRes,
                LoadOptions.createDefault()
        )
        constructor(imageRes: Int = 0, imageStrategy: LoadOptions) : this(
                null,
                imageRes,
                imageStrategy
        )

        /**
         * Replaces the whole strategy rather than merging it with the previous one.
         */
        fun withImageStrategy(imageStrategy: LoadOptions): Builder2 {
            this.imageStrategy = imageStrategy
            return this
        }

        /**
         * Passes this builder itself to the constructor, which reads its values immediately, so
         * changing the builder afterwards does not affect the request already built.
         */
        fun build(): ImageRequest {
            return ImageRequest(this)
        }
    }
}
