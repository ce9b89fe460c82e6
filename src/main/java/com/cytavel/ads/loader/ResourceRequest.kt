/*
 * Describes one resource to load: its type, source, optional target size, DSL params and scale
 * mode. The companion's factories preset type and src. The scale setters and checks all read one
 * scaleType field, so only the last setter called takes effect.
 */
package com.cytavel.ads.loader

class ResourceRequest {

    companion object ResourceRequestFactory {

        const val TYPE_IMAGE = "image"
        const val TYPE_GIF = "gif"
        const val TYPE_LOTTIE = "lottie"
        const val TYPE_DSL = "dsl"

        private const val MODE_FIT_CENTER = 3
        private const val MODE_CENTER_INSIDE = 4
        private const val MODE_CENTER_CROP = 5
        /**
         * MODE_DEFAULT matches none of the is-checks, so the image loader applies no transform for
         * it.
         */
        private const val MODE_DEFAULT = 6

        fun forImage(url: String): ResourceRequest {
            return ResourceRequest().apply {
                type = TYPE_IMAGE
                src = url
            }
        }

        fun forLottie(url: String): ResourceRequest {
            return ResourceRequest().apply {
                type = TYPE_LOTTIE
                src = url
            }
        }

        fun forDsl(url: String, data: HashMap<String, Any>?): ResourceRequest {
            return ResourceRequest().apply {
                type = TYPE_DSL
                params = data
                src = url
            }
        }
    }

    var tag: String = "default"

    var type: String = TYPE_IMAGE

    /**
     * A null width or height leaves the image loader without a size override.
     */
    var width: Int? = null

    var height: Int? = null

    var src: String? = null

    /**
     * Read by the DSL loader, which sends it as the prefetch headers.
     */
    var params: HashMap<String, Any>? = null

    var scaleType = MODE_DEFAULT

    fun useFitCenter() {
        scaleType = MODE_FIT_CENTER
    }

    fun useCenterInside() {
        scaleType = MODE_CENTER_INSIDE
    }

    fun useCenterCrop() {
        scaleType = MODE_CENTER_CROP
    }

    fun isFitCenter(): Boolean {
        return scaleType == MODE_FIT_CENTER
    }

    fun isCenterInside(): Boolean {
        return scaleType == MODE_CENTER_INSIDE
    }

    fun isCenterCrop(): Boolean {
        return scaleType == MODE_CENTER_CROP
    }
}
