/*
 * Rewrites http and https image URLs by adding an image-processing query that asks the server for
 * a resized copy, optionally converted to webp and blurred. resizeForView turns an ImageView's
 * layout size into pixels and passes it to resizeUrl, and resizeUrlWithWebpBlur calls
 * resizeUrlWebp with a fixed blur. Both URL builders use isHttpScheme and return any other string
 * unchanged. Height wins over width, and when both are zero or less the height becomes
 * defaultScale times the density cut to an Int.
 */
package com.cytavel.imageloader

import android.net.Uri
import android.widget.ImageView

object ImageUrlResizer {
    /**
     * 基于ImageView的layoutParams来缩放URL
     * @param imageUri
     * @param view
     * @return
     */
    fun resizeForView(imageUri: String, view: ImageView?): String {
        if(view == null){
            // With no view, the width is 300 times the density cut to an Int, so density 2.75
            // gives 600. Height 0 makes resizeUrl use that width.
            return resizeUrl(imageUri,defaultScale * ScreenUtil.density.toInt(),0)
        }
        val params = view.layoutParams
        // Sizes of zero or less, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), fall back to
        // dpToPx(300). At density 2 that is 601.
        val wDpi = if (params.width > 0) params.width else ScreenUtil.dpToPx(defaultScale.toFloat())
        val hDpi = if (params.height > 0) params.height else ScreenUtil.dpToPx(defaultScale.toFloat())
        return resizeUrl(imageUri, wDpi, hDpi)
    }

    /**
     * 缩放显示URL
     * @param imageUri
     * @param width
     * @param height
     * @return
     */
    fun resizeUrl(imageUri: String, width: Int, height: Int): String {
        val uri = Uri.parse(imageUri)
        val scheme: String? = uri.scheme
        if (!isHttpScheme(scheme)) {
            return imageUri
        }
        val param = StringBuilder()
        val builder = uri.buildUpon()
        // Width is used only when height is zero or less.
        if (height > 0) {
            param.append("image/resize,h_").append(height)
        } else if (width > 0) {
            param.append("image/resize,w_").append(width)
        } else {
            param.append("image/resize,h_").append(defaultScale * ScreenUtil.density.toInt())
        }
        // appendQueryParameter encodes the value and keeps any query the URL already has.
        builder.appendQueryParameter("x-oss-process", param.toString())
        return builder.build().toString()
    }

    private const val defaultScale = 300
    /**
     * 缩放以及转成webp
     * @param imageUri
     * @param width
     * @param height
     * @param blurRadius
     * @param sigma
     * @return
     */
    fun resizeUrlWebp(imageUri: String, width: Int, height: Int, blurRadius: Int, sigma: Int): String {
        val uri = Uri.parse(imageUri)
        val scheme = uri.scheme
        if (!isHttpScheme(scheme)) {
            return imageUri
        }
        val param = StringBuilder()
        val builder = uri.buildUpon()
        if (height > 0) {
            param.append("x-oss-process=image/resize,h_").append(height)
        } else if (width > 0) {
            param.append("x-oss-process=image/resize,w_").append(width)
        } else {
            param.append("x-oss-process=image/resize,h_").append(defaultScale * ScreenUtil.density.toInt())
        }
        param.append("/format,webp")
                .append("/blur,r_").append(blurRadius).append(",s_").append(sigma)
        // encodedQuery replaces the whole existing query, unlike resizeUrl, which appends. With
        // height 200, radius 2 and sigma 3 the query is
        // "x-oss-process=image/resize,h_200/format,webp/blur,r_2,s_3".
        builder.encodedQuery(param.toString())
        return builder.build().toString()
    }

    private fun isHttpScheme(scheme: String?): Boolean {
        if (scheme == null) {
            return false
        }
        if (scheme == "http" || scheme == "https") {
            return true
        }
        return false
    }

    /**
     * 缩放显示URL，自带高斯模糊效果
     * @param imageUri
     * @param width
     * @param height
     * @return
     */
    fun resizeUrlWithWebpBlur(imageUri: String, width: Int, height: Int): String {
        // Fixed values: blur radius 2, sigma 3.
        return resizeUrlWebp(imageUri, width, height, 2, 3)
    }
}
