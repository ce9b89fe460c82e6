/*
 * Shows a placeholder image span for a URL, then replaces itself with the loaded image. By default
 * the placeholder is a transparent ColorDrawable with bounds width by height. loadImage loads the
 * URL with Glide, using the context of the host's view. When the image arrives, it works out a
 * size, removes this span from the host's text and puts an AlignedImageSpan with the loaded
 * drawable over the same range. The host is held weakly. If the host is gone, or its text is not
 * Spannable, nothing changes. loadImage should run once this span is in the host text, since it
 * looks up its own range there.
 */
package com.cytavel.magiccube.parser.spans

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.Spanned
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.cytavel.magiccube.parser.widget.SpanHost
import com.cytavel.magiccube.widget.BorderTextView
import java.lang.ref.WeakReference

class UrlImageSpan(private val url: String,
                   host: SpanHost?,
                   private val width: Int = 0,
                   private val height: Int = 0,
                   placeHolder: Drawable = ColorDrawable(Color.TRANSPARENT).apply {
                        this.setBounds(0, 0, width, height)
                   },
                   verticalAlignment: Int = -100,
                   private val marginTop: Int = 0,
                   private val marginBottom: Int = 0,
                   padding: Int = 0): AlignedImageSpan(placeHolder, verticalAlignment, marginTop, marginBottom, padding) {

    private val targetRef = WeakReference(host)

    public fun loadImage() {
        // 未指定宽高时按原图尺寸加载
        val width = if(width <= 0) Int.MIN_VALUE else width
        val height = if(height <= 0) Int.MIN_VALUE else height
        // With no host or no view, loadImage returns before any request is made.
        val context = (targetRef.get()?.getView() as BorderTextView?)?.context ?: return
        Glide.with(context).load(url).dontAnimate().override(width, height).into(object : SimpleTarget<GlideDrawable>(){
            override fun onResourceReady(drawable: GlideDrawable?, transition: GlideAnimation<in GlideDrawable>?) {
                try {
                    val span = targetRef.get() ?: run {
                        return@onResourceReady
                    }
                    val text = (span.getView() as BorderTextView).text
                    val spannableText = text as? Spannable ?: run {
                        return@onResourceReady
                    }
                    drawable?.let {
                        var replaceWidth : Int
                        var replaceHeight : Int
                        if(this@UrlImageSpan.drawable.bounds.width() <= 0){
                            replaceWidth = it.intrinsicWidth
                        }else {
                            replaceWidth = this@UrlImageSpan.drawable.bounds.width()
                        }
                        if(this@UrlImageSpan.drawable.bounds.height()<=0){
                            replaceHeight = it.intrinsicHeight
                        }else{
                            replaceHeight = this@UrlImageSpan.drawable.bounds.height()
                        }
                        // A positive bound is kept, and a missing one follows from the image's
                        // aspect ratio. Example: bounds 0x40 and an intrinsic size of 200x100 give
                        // a width of 200*40/100 = 80. When both bounds are 0 or less, the
                        // intrinsic size is used.
                        if(this@UrlImageSpan.drawable.bounds.width() > 0 &&
                            this@UrlImageSpan.drawable.bounds.height() >0){
                            replaceWidth = this@UrlImageSpan.drawable.bounds.width()
                            replaceHeight = this@UrlImageSpan.drawable.bounds.height()
                        }else if(this@UrlImageSpan.drawable.bounds.width() <= 0 &&
                            this@UrlImageSpan.drawable.bounds.height() <= 0){
                            replaceWidth = it.intrinsicWidth
                            replaceHeight = it.intrinsicHeight
                        }else if(this@UrlImageSpan.drawable.bounds.width() > 0 &&
                            this@UrlImageSpan.drawable.bounds.height() <= 0){
                            replaceWidth = this@UrlImageSpan.drawable.bounds.width()
                            replaceHeight = (it.intrinsicHeight*1.0f*replaceWidth/it.intrinsicWidth).toInt()
                        }else if(this@UrlImageSpan.drawable.bounds.width() <= 0 &&
                            this@UrlImageSpan.drawable.bounds.height() > 0){
                            replaceHeight = this@UrlImageSpan.drawable.bounds.height()
                            replaceWidth = (it.intrinsicWidth * replaceHeight * 1.0f / it.intrinsicHeight).toInt()
                        }
                        if(this@UrlImageSpan.drawable.bounds.width() != replaceWidth || this@UrlImageSpan.drawable.bounds.height() != replaceHeight){
                            span.refreshLayout() //图片宽高变化时刷新layout
                        }

                        // The range is read before removeSpan, because once the span is removed it
                        // no longer has a place in the text.
                        val spanStart = spannableText.getSpanStart(this@UrlImageSpan)
                        val spanEnd = spannableText.getSpanEnd(this@UrlImageSpan)
                        spannableText.removeSpan(this@UrlImageSpan)
                        it.setBounds(0, 0, replaceWidth, replaceHeight)
                        // The replacement covers the same characters and keeps this span's
                        // alignment and top and bottom margins.
                        spannableText.setSpan(AlignedImageSpan(it, this@UrlImageSpan.verticalAlignment, marginTop, marginBottom),
                            spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                } catch (e: Throwable) {
                    // Any exception is printed and not rethrown, so a failed swap does not reach
                    // Glide.
                    e.printStackTrace()
                }
            }
        })
    }

}
