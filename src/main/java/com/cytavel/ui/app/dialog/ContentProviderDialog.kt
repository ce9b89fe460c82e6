/*
 * onCreate inflates the container layout, lets the provider bind to it, and asks for the four
 * optional views. It adds the non-null ones, then lets the provider adjust the layout before the
 * result becomes the dialog's content.
 */
package com.cytavel.ui.app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cytavel.ui.R

/**
 * A dialog whose views come from an [IDialogContentProvider]: the header (title) goes to the top
 * container, the body to the content container, the buttons to the bottom container and the close
 * icon over them in the root.
 */
open class ContentProviderDialog(
    context: Context,
    themeResId: Int,
    val contentProvider: IDialogContentProvider
) : Dialog(context, themeResId) {

    /**
     * Theme 0 makes Dialog use its default theme.
     */
    constructor(context: Context, contentProvider: IDialogContentProvider) : this(context, 0, contentProvider)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, so the root's own layout parameters from the XML are not
        // applied.
        val rootView = LayoutInflater.from(context).inflate(R.layout.hmui_dialog_content_provider, null) as RelativeLayout
        val topContainer = rootView.findViewById<FrameLayout>(R.id.topContainer)
        val contentContainer = rootView.findViewById<FrameLayout>(R.id.contentContainer)
        val bottomContainer = rootView.findViewById<FrameLayout>(R.id.bottomContainer)
        contentProvider.bindDialog(context, this, rootView, topContainer, contentContainer, bottomContainer)
        val header = contentProvider.createHeaderView(context)
        val closeView = contentProvider.createCloseView(context)
        val contentView = contentProvider.createView(context)
        val footer = contentProvider.createFooterView(context)
        header?.let { topContainer.addView(it) }
        contentView?.let { contentContainer.addView(it) }
        footer?.let { bottomContainer.addView(it) }
        // Added last to the RelativeLayout root, so the close view is drawn over the containers.
        closeView?.let { rootView.addView(it) }
        contentProvider.setupLayout(context, rootView, header, closeView, contentView, footer)
        setContentView(rootView)
        // A transparent window background leaves only the layout's own background visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is set after setContentView at four fifths of the screen, so a 1080 px screen
        // gives 864 px; the height wraps the content.
        window?.setLayout(context.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
