/*
 * An image view that catches exceptions thrown while drawing and falls back to reloading the
 * remembered URL through ImageLoader, reporting each handled failure to loadErrorCallback.
 * setBitmapWithUrl stores the URL and placeholder that the fallback needs, and failCount limits
 * the reload to the first failure.
 */
package com.cytavel.ui.spotlight

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.imageloader.LoadOptions
import com.cytavel.imageloader.constant.Config

open class SafeCacheImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var placeholder: Int = 0
    private var imageUrl: String = ""
    private var failCount = 0

    private var request: ImageRequest? = null

    var loadErrorCallback: ((Boolean, String) -> Unit)? = null

    open fun release() {}

    fun setBitmapWithUrl(bitmap: Bitmap?, imageUrl: String, placeholder: Int) {
        this.imageUrl = imageUrl
        this.placeholder = placeholder
        super.setImageBitmap(bitmap)
    }

    /**
     * How failCount moves: the first throw (count 0) runs showFallback, which sets the count to 1,
     * reloads and reports true. A second throw reports false and sets the count to 2. Any later
     * throw only raises the count inside showFallback and returns. setBitmapWithUrl does not reset
     * it.
     */
    override fun onDraw(canvas: Canvas?) {
        if (failCount == 1) {
            try {
                super.onDraw(canvas)
            } catch (e: Exception) {
                failCount++
                loadErrorCallback?.invoke(false, imageUrl)
            }
        } else {
            try {
                super.onDraw(canvas)
            } catch (throwable: Exception) {
                showFallback()
            }
        }
    }

    private fun showFallback() {
        failCount++
        if (failCount > 1) return
        // The request is built once, from the placeholder and URL stored at that moment, and kept
        // in the field for reuse.
        if (request == null) {
            request = LoadOptions.Builder()
                    .withPlaceholder(placeholder)
                    .withScale(Config.SCALE.FIT_CENTER)
                    .buildRequest(imageUrl)
        }
        request?.let { ImageLoader.loadStrategy(it, this) }
        loadErrorCallback?.invoke(true, imageUrl)
    }
}
