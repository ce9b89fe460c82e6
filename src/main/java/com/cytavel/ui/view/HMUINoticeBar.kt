/*
 * Builds a notice bar by inflating layout_hmui_notice_bar into this LinearLayout. It then styles
 * the shadow card, the optional left and right images, the content text and the right action text
 * from XML attributes. The public setters change the same child views afterwards, looking each one
 * up by id on every call. After the first layout pass, a one-off listener may add top and bottom
 * margins to the content text. The right action area is only ever made visible, by a right image,
 * non-blank action text or the matching setters.
 */
package com.cytavel.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytavel.ui.R
import com.cytavel.ui.widget.HMUIShadowLayout

class HMUINoticeBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        applyAttributes(context, attrs)
    }


    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // Passing this as root attaches the inflated views to the bar, which every later
        // findViewById call relies on.
        LayoutInflater.from(context)
                .inflate(R.layout.layout_hmui_notice_bar, this)

        val a = context.obtainStyledAttributes(attrs, R.styleable.HMUINoticeBarStyle)

        // The finally block recycles the TypedArray even if a lookup or a cast below throws.
        try {
            // 背景
            val cardBackgroundColor = a.getColor(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_cardBackground, Color.TRANSPARENT)
            val shadowRadius = a.getDimension(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_shadowRadius, 0f)
            val cardCornerRadius = a.getDimension(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_cardCornerRadius, 0f)

            // 内容
            val contentText = a.getString(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_contentText) ?: ""
            val rightActionText = a.getString(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_rightActionText) ?: ""

            // 颜色
            val contentTextColor = a.getColor(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_contentTextColor, getResources().getColor(R.color.hmui_color_gray_1))
            val actionTextColor = a.getColor(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_rightActionTextColor, getResources().getColor(R.color.hmui_color_gray_1))

            // 行数
            val maxTextLines = a.getInt(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_maxTextLines, 1)

            // 图片
            val rightImage = a.getResourceId(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_rightImage, -1)
            val leftImage = a.getResourceId(R.styleable.HMUINoticeBarStyle_hmui_noticeBar_leftImage, -1)

            // An unset left icon is GONE and takes no space. The right image has no else branch,
            // so rightActionRl keeps whatever visibility the layout gives it.
            if (leftImage != -1) {
                findViewById<ImageView>(R.id.leftIv).setImageResource(leftImage)
                findViewById<ImageView>(R.id.leftIv).visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.leftIv).visibility = View.GONE
            }
            if (rightImage != -1) {
                findViewById<ImageView>(R.id.rightIv).setImageResource(rightImage)
                findViewById<RelativeLayout>(R.id.rightActionRl).visibility = View.VISIBLE
            }

            // 背景效果
            val shadowRl = findViewById<HMUIShadowLayout>(R.id.shadowRl)

            shadowRl.setCardBackgroundColor(cardBackgroundColor)
            shadowRl.setShadowRadius(shadowRadius)
            shadowRl.setCardCornerRadius(cardCornerRadius)

            // 内容文本
            findViewById<TextView>(R.id.contentTv).apply {
                setLines(maxTextLines)
                text = contentText
                setTextColor(contentTextColor)
            }

            // 右侧操作文本
            findViewById<TextView>(R.id.rightActionTv).apply {
                text = rightActionText
                setTextColor(actionTextColor)
            }

            findViewById<HMUIShadowLayout>(R.id.shadowRl).refresh()

            // Blank text, whether empty or only spaces, does not show the action area, though a
            // right image may already have shown it.
            if(!rightActionText.isBlank()){
                findViewById<RelativeLayout>(R.id.rightActionRl)?.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.contentTv).getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removes itself on the first layout callback, so the margins are set at most
                    // once; later setters never re-run this check.
                    this@HMUINoticeBar.getViewTreeObserver().removeOnGlobalLayoutListener(this)

                    val height = findViewById<TextView>(R.id.contentTv).getHeight()
                    // Compares the whole text's single-line width in pixels with the view's
                    // height. For example, a 40px tall view holding text 600px wide with
                    // maxTextLines 2 gets the margins; with maxTextLines 1 it never does.
                    if (findViewById<TextView>(R.id.contentTv).getPaint().measureText(findViewById<TextView>(R.id.contentTv).getText().toString()) > height && maxTextLines >1) {
                        val layoutParams = findViewById<TextView>(R.id.contentTv).getLayoutParams()
                        // The cast requires contentTv to sit in a RelativeLayout; any other parent
                        // throws ClassCastException.
                        val params = layoutParams as RelativeLayout.LayoutParams
                        // 设置上下边距
                        params.topMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp)
                        params.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp)
                        // Setting the params again makes the changed margins take effect.
                        findViewById<TextView>(R.id.contentTv).setLayoutParams(params)
                    }
                }

            })

        } finally {
            a.recycle()
        }

    }

    /**
     * Shows the icon even if init hid it because no leftImage attribute was set.
     */
    fun setLeftImageResource(resId : Int){
        findViewById<ImageView>(R.id.leftIv).setImageResource(resId)
        findViewById<ImageView>(R.id.leftIv).visibility = View.VISIBLE
    }
    /**
     * Shows the action area, and nothing in this class hides it again.
     */
    fun setRightImageResource(resId : Int){
        findViewById<ImageView>(R.id.rightIv).setImageResource(resId)
        findViewById<RelativeLayout>(R.id.rightActionRl).visibility = View.VISIBLE
    }

    fun setCardBackgroundColor(cardBackgroundColor : Int){
        findViewById<HMUIShadowLayout>(R.id.shadowRl).setCardBackgroundColor(cardBackgroundColor)
        findViewById<HMUIShadowLayout>(R.id.shadowRl).refresh()
    }
    /**
     * No refresh follows here, unlike the background and corner setters.
     */
    fun setShadowRadius(shadowRadius : Float){
        findViewById<HMUIShadowLayout>(R.id.shadowRl).setShadowRadius(shadowRadius)
    }

    fun setCardCornerRadius(cardCornerRadius : Float){
        findViewById<HMUIShadowLayout>(R.id.shadowRl).setCardCornerRadius(cardCornerRadius)
        findViewById<HMUIShadowLayout>(R.id.shadowRl).refresh()
    }

    /**
     * setLines fixes the height to exactly this many lines; the margins set during init are not
     * recomputed.
     */
    fun setMaxTextLines(maxTextLines: Int) {
        findViewById<TextView>(R.id.contentTv).setLines(maxTextLines)
    }

    fun setContentText(contentText: CharSequence) {
        findViewById<TextView>(R.id.contentTv).text = contentText
    }

    fun setContentTextColor(contentTextColor: Int) {
        findViewById<TextView>(R.id.contentTv).setTextColor(contentTextColor)
    }

    /**
     * Shows the action area even for blank text, unlike init, which leaves it as it is.
     */
    fun setRightActionText(rightActionText: String) {
        findViewById<TextView>(R.id.rightActionTv).text = rightActionText
        findViewById<RelativeLayout>(R.id.rightActionRl).visibility = View.VISIBLE
    }

    fun setRightActionTextColor(rightActionTextColor: Int) {
        findViewById<TextView>(R.id.rightActionTv).setTextColor(rightActionTextColor)
    }
}
