/*
 * Host contract that returns a bitmap for a URL at a requested width, or null.
 */
package com.cytavel.magiccube.v2.config

import android.graphics.Bitmap

interface  ImageLoader{
    fun loadImage(url: String, width: Int): Bitmap?

    fun loadImageWithPlaceholder(url: String, width: Int,placeholderImage:Bitmap?): Bitmap?
}
