/*
 * Extends the library TopBar so a web page can set the right-hand menu as either a text action or
 * a remote image, with both routed to one click callback. setOptionMenu prefers text over icon,
 * installs the label or image, then binds one listener to both right-side views through
 * bindMenuClick. setRightImageExt loads http images with Glide into a fixed square, and
 * setRightActionExt shows or hides the text action with a given colour.
 */
package com.hb.saas.smartev.webkit.web

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.ads.R
import com.cytavel.bundlelibrary.business.view.TopBar

/**
 * A null defStyleAttr falls back to 0 before it is passed to TopBar.
 */
class OhoTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = 0) : TopBar(context, attrs, defStyleAttr ?: 0) {
    /**
     * Converts dp to pixels and truncates toward zero, so 12.5 at density 3.0 gives 37.
     */
    private fun dip(value: Float): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    private fun dip(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }
    /**
     * Sets the same action on both the text and image listeners, so whichever view is showing
     * triggers it.
     */
    fun bindMenuClick(action: () -> Unit) {
        setOnRightActionClickListener() { action.invoke() }
        setOnRightImgActionClickListener() { action.invoke() }
    }

    /**
     * Text wins when both are given. If both are empty, nothing changes and earlier listeners
     * stay. showType is checked at click time, and only "1" runs the action.
     */
    fun setOptionMenu(title: String?, iconUrl: String?, showType: String?, action: (() -> Unit)?) {
        if (!TextUtils.isEmpty(title)) {
            setRightAction(title)
            bindMenuClick { if (showType == "1") action?.invoke() }
        } else if (!TextUtils.isEmpty(iconUrl)) {
            setRightImageExt(iconUrl)
            bindMenuClick { if (showType == "1") action?.invoke() }
        }
    }

    fun setRightImageExt(image: String?) {
        findViewById<ImageView>(R.id.right_img)?.apply {
            // Only null hides the view. An empty or non-http string makes it visible but loads
            // nothing and keeps its current size.
            if (image == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                if (image.startsWith("http")) {
                    // Reassigning the mutated params applies them to the view. For example, 44dp
                    // at density 2.0 is 88px.
                    layoutParams = layoutParams.apply {
                        width = dip(44f)
                        height = dip(44f)
                    }
                    setPadding(dip(12.5f), dip(12.5f), dip(12.5f), dip(12.5f))
                    Glide.with(this@OhoTopBar.context).load(image).fitCenter().into(this)
                }
            }
        }
    }

    /**
     * Null or empty text hides the view. The safe calls make this a no-op if right_action is
     * absent.
     */
    fun setRightActionExt(rightAction: String?, rightActionColor: Int) {
        val rightView =   findViewById<TextView>(R.id.right_action)
        if (TextUtils.isEmpty(rightAction)) {
            rightView?.visibility = View.GONE
        } else {
            rightView?.visibility = View.VISIBLE
            rightView?.text = rightAction
            rightView?.setTextColor(rightActionColor)
        }
    }

}
