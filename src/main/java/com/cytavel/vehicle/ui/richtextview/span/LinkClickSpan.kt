/*
 * Styles a clickable run with no underline and a given background color, and on click either
 * routes the link's URL or reports the click. Which path runs depends only on link.isNeedCallback.
 */
package com.cytavel.vehicle.ui.richtextview.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.cytavel.bundlelibrary.util.UrlRouter
import com.cytavel.vehicle.ui.richtextview.TextClickLink

class LinkClickSpan(
        private val text: String,
        private val link: TextClickLink,
        private val needsCallback: Boolean = false,
        private val bgColor: Int = 0,
        private var callback: ((String, TextClickLink) -> Unit)?
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.bgColor = bgColor
    }

    override fun onClick(widget: View) {
        val context = widget.context
        // When true, the trimmed URL goes to UrlRouter and callback is not called, and a null or
        // empty URL does nothing; otherwise callback, if set, receives the span text and link.
        if (link.isNeedCallback) {
            val textLinkUrl = link.textLinkUrl.takeIf { !it.isNullOrEmpty() }
            if (textLinkUrl != null) {
                UrlRouter.from(context)
                        .url(textLinkUrl.trim())
                        .start()
            }
        } else {
            callback?.invoke(text, link)
        }
    }
}
