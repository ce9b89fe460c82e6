/*
 * Holds image loading settings that can only be made through the nested Builder. The private
 * constructor copies each builder field once, so later changes to the builder do not reach an
 * options object already built. The Drawable fields still point to the same objects. Companion
 * factories preset the error and placeholder resource ids. buildRequest wraps the built options in
 * an ImageRequest through ImageRequest.Builder2.
 */
package com.cytavel.imageloader

import android.graphics.drawable.Drawable
import com.cytavel.imageloader.constant.Config.SCALE

/**
 * The constructor is private, so Builder.build is the only way to create an instance.
 */
class LoadOptions private constructor(builder: Builder) {
    companion object {
        @JvmStatic
        fun createDefault(): LoadOptions {
            return Builder().build()
        }

        @JvmStatic
        fun createWithErrorRes(errorRes: Int): LoadOptions {
            return Builder().withErrorRes(errorRes).build()
        }

        @JvmStatic
        fun builderWithErrorAndPlaceholder(errorRes: Int, placeholderRes: Int): Builder {
            return Builder().withErrorRes(errorRes).withPlaceholder(placeholderRes)
        }

        /**
         * 通过异常图片ID创建一个容错的builder
         * @param errorRes
         * @return
         */
        @JvmStatic
        fun builderWithErrorRes(errorRes: Int): Builder {
            return Builder().withErrorRes(errorRes)
        }
    }

    /**
     * 在内部构造options
     */
    data class Builder(var format: Boolean = false,
                  var isCacheOnly: Boolean = false,
                  var placeholder: Int = 0,
                  var errorRes: Int = 0,
                  var cornersRadius: Int = 0,
                  var scale: SCALE = SCALE.CENTER_CROP,
                  var blurRadius: Int = 0,
                  var loopCount: Int = -1,
                  var placeholderDrawable: Drawable? = null,
                  var errorDrawable: Drawable? = null) {
        /**
         * 是否转换图片格式
         *
         * @return
         */
        fun withFormat(format: Boolean): Builder {
            this.format = format
            return this
        }

        /**
         * 只加载缓存，没有缓存便不加载
         *
         * @return
         */
        fun withCacheOnly(cacheOnly: Boolean): Builder {
            this.isCacheOnly = cacheOnly
            return this
        }

        /**
         * 占位图
         *
         * @param placeholder
         * @return
         */
        fun withPlaceholderDrawable(placeholder: Drawable): Builder {
            this.placeholderDrawable = placeholder
            return this
        }

        /**
         * Sets only errorDrawable; the Int errorRes field is left as it is, so both can be set at
         * the same time.
         */
        fun withErrorDrawable(errorRes: Drawable): Builder {
            this.errorDrawable = errorRes
            return this
        }

        fun withScale(scale: SCALE): Builder {
            this.scale = scale
            return this
        }

        /**
         * The blurRate argument is stored in blurRadius.
         */
        fun withBlurRadius(blurRate: Int): Builder {
            this.blurRadius = blurRate
            return this
        }

        /**
         * 设置圆角
         *
         * @param radius
         * @return
         */
        fun withCornersRadius(radius: Int): Builder {
            this.cornersRadius = radius
            return this
        }

        fun withLoopCount(loopCount: Int): Builder {
            this.loopCount = loopCount
            return this
        }

        fun withPlaceholder(placeholderId: Int): Builder {
            this.placeholder = placeholderId
            return this
        }

        fun withErrorRes(errorRes: Int): Builder {
            this.errorRes = errorRes
            return this
        }

        /**
         * Each call makes a new snapshot, so one builder can be changed and built again without
         * affecting earlier results.
         */
        fun build(): LoadOptions {
            return LoadOptions(this)
        }

        /**
         * Calls build() at this moment, so the request carries the settings as they are now. This
         * overload takes a resource id.
         */
        fun buildRequest(resId: Int): ImageRequest {
            return ImageRequest.Builder2(resId)
                    .withImageStrategy(build())
                    .build()
        }

        /**
         * Same as the resource-id overload, but takes a nullable URL string.
         */
        fun buildRequest(url: String?): ImageRequest {
            return ImageRequest.Builder2(url)
                    .withImageStrategy(build())
                    .build()
        }
    }

    val format: Boolean = builder.format

    /**
     * The builder's isCacheOnly is exposed here as cacheOnly.
     */
    val cacheOnly: Boolean = builder.isCacheOnly

    val placeholder: Int = builder.placeholder

    val errorRes: Int = builder.errorRes

    val cornersRadius: Int = builder.cornersRadius

    val scale: SCALE = builder.scale

    val blurRadius: Int = builder.blurRadius

    val loopCount: Int = builder.loopCount

    /**
     * Unlike the other fields, the two drawables are var, so they can be reassigned after
     * building.
     */
    var placeholderDrawable: Drawable? = builder.placeholderDrawable

    var errorDrawable: Drawable? = builder.errorDrawable
}
