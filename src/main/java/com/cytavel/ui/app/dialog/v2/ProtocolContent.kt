/*
 * Reuses TextContentProvider's column and adds one more TextView at the end. That view shows
 * protocolText followed by protocolLink, with a ClickableSpan over just the link that calls
 * onProtocolClick. Without a link the view is the same as its parent's.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import com.cytavel.ui.R

/**
 * v2 dialog body: a bold line, the message, then a protocol line whose last part (the agreement's
 * name) is a link.
 */
open class ProtocolContent : TextContentProvider() {

    override fun createView(context: Context): View? {
        val link = config.protocolLink
        if (link.isNullOrEmpty()) {
            return super.createView(context)
        }
        // The parent returns null when it has nothing to show, so a new vertical column is made to
        // hold the protocol line.
        val column = super.createView(context) as? LinearLayout ?: LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        // A null protocolText gives a line that is just the link.
        val line = SpannableStringBuilder(config.protocolText ?: "")
        val start = line.length
        line.append(link)
        line.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // With no onProtocolClick set, tapping the link does nothing.
                config.onProtocolClick?.onClick(widget)
            }
        }, start, line.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val protocolView = createTextView(context, line, R.color.hmui_config_color_666666, R.dimen.hmui_size_12sp)
        bindTag(protocolView, "tag_content_protocol_view")
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        protocolView.movementMethod = LinkMovementMethod.getInstance()
        column.addView(protocolView)
        return column
    }

    class ProtocolBuilder(context: Context) : TextContentBuilder(context) {

        fun withContentText(text: CharSequence): ProtocolBuilder {
            config.text = text
            return this
        }

        fun withProtocol(text: CharSequence, link: CharSequence, onLinkClick: View.OnClickListener): ProtocolBuilder {
            config.protocolText = text
            config.protocolLink = link
            config.onProtocolClick = onLinkClick
            return this
        }

        override fun createContent(): TextContentProvider = ProtocolContent()
    }
}
