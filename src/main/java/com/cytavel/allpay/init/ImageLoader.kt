/*
 * Loads the image at a URL into the given ImageView.
 */
package com.cytavel.allpay.init

import android.content.Context
import android.widget.ImageView

/**
 * AllPay 图片加载接口
 */
interface ImageLoader {
    fun loadImage(context: Context, url: String, imageView: ImageView)
}
