/*
 * A navigation bar view that inflates a fixed layout with a back icon, a close icon, a title,
 * right-side text, two right-side icons and a bottom divider, then applies its XML attributes.
 * Every constructor goes through init, which inflates and wires the click handlers before any
 * attribute is applied. Each public setter looks up its child by id and changes its content or
 * visibility. Right text and right icons exclude each other: showing an icon hides the text, and
 * showing text hides both icons. A click on a child is passed to an optional listener field, so a
 * click with no listener set does nothing.
 */
package com.cytavel.vehicle.ui.navi

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.iconfont.IconFontTextView
import com.cytavel.vehicle.ui.utils.ViewClickHandler

class HMUITopBar : RelativeLayout {
    /**
     * Each of the six listener fields starts as null and is set only by its matching setter. The
     * click methods below check the field before calling it.
     */
    private var leftClickListener: OnLeftClickListener? = null
    private var leftCloseClickListener: OnLeftCloseClickListener? = null
    private var titleClickListener: OnTitleClickListener? = null
    private var rightTextClickListener: OnRightTextClickListener? = null
    private var rightImgClickListener: OnRightImgClickListener? = null
    private var rightOtherImgClickListener: OnRightOtherImgClickListener? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * bindView must run first because every setter finds its child with findViewById on the
     * inflated layout. When attrs is null, as with the one-argument constructor, nothing after
     * bindView runs, so the children keep the state the inflated layout gives them.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        bindView(context)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HMUITopBar)
            //设定theme
            val themeStyle: Int = typedArray.getInt(R.styleable.HMUITopBar_hmui_themeStyle, THEME_LIGHT)
            // -1 marks an absent background attribute, which applyTheme skips in its dark branch.
            val topBarBackground: Int = typedArray.getResourceId(R.styleable.HMUITopBar_hmui_topBarBackground, -1)
            applyTheme(themeStyle, topBarBackground)
            // 设定内容
            setTitleText(typedArray.getString(R.styleable.HMUITopBar_hmui_topBarTitle))
            // 设置右边文案
            setRightText(typedArray.getString(R.styleable.HMUITopBar_hmui_rightText))
            // The text is applied before the two images because each image setter hides
            // rightTextTv. If both hmui_rightText and hmui_rightImage are set, the text is shown
            // first and then hidden, so the icon wins.
            setBottomSplit(typedArray.getBoolean(R.styleable.HMUITopBar_hmui_bottomSplit, false))
            // 设置右边显示图标
            setRightImage(typedArray.getResourceId(R.styleable.HMUITopBar_hmui_rightImage, -1))
            setRightOtherImage(typedArray.getResourceId(R.styleable.HMUITopBar_hmui_rightOtherImage, -1))
            typedArray.recycle()
        }
    }

    private fun bindView(context: Context) {
        // Inflating with this as root attaches the layout's children to the bar itself, so
        // findViewById on the bar finds them here and in every setter.
        LayoutInflater.from(context).inflate(R.layout.hmui_vehicle_top_bar, this)
        findViewById<ImageView>(R.id.leftIv).setOnClickListener(object : ViewClickHandler() {
            override fun onViewClick(view: View) {
                onLeftIconClick()
            }
        })
        // The close icon gets a plain lambda listener, while the other five children get a
        // ViewClickHandler.
        findViewById<IconFontTextView>(R.id.leftCloseTv).setOnClickListener { onLeftCloseClick() }
        findViewById<TextView>(R.id.rightTextTv).setOnClickListener(object : ViewClickHandler() {
            override fun onViewClick(view: View) {
                onRightTextClick()
            }
        })
        findViewById<TextView>(R.id.titleTv).setOnClickListener(object : ViewClickHandler() {
            override fun onViewClick(view: View) {
                onTitleClick()
            }
        })
        findViewById<ImageView>(R.id.rightIv).setOnClickListener(object : ViewClickHandler() {
            override fun onViewClick(view: View) {
                onRightImgClick()
            }
        })
        findViewById<ImageView>(R.id.rightOtherIv).setOnClickListener(object : ViewClickHandler() {
            override fun onViewClick(view: View) {
                onRightOtherImgClick()
            }
        })
    }

    /**
     * Only THEME_LIGHT (0) selects the light branch; any other value, such as 1, takes the dark
     * branch. The light branch always sets a white background and ignores topBarBackground. The
     * dark branch applies topBarBackground only when it is not -1, and it also colors the close
     * icon white.
     */
    private fun applyTheme(themeStyle: Int, topBarBackground: Int) {
        if (THEME_LIGHT == themeStyle) {
            findViewById<TextView>(R.id.titleTv).setTextColor(resources.getColor(R.color.ph_text_color_242729))
            findViewById<TextView>(R.id.rightTextTv).setTextColor(resources.getColor(R.color.ph_text_color_242729))
            findViewById<ImageView>(R.id.leftIv).setImageResource(R.drawable.top_bar_back_icon_black)
            setBackgroundResource(R.color.hmui_config_color_white)
        } else {
            findViewById<TextView>(R.id.titleTv).setTextColor(resources.getColor(R.color.hmui_config_color_white))
            findViewById<TextView>(R.id.rightTextTv).setTextColor(resources.getColor(R.color.hmui_config_color_white))
            findViewById<ImageView>(R.id.leftIv).setImageResource(R.drawable.top_bar_back_icon_white)
            findViewById<IconFontTextView>(R.id.leftCloseTv).setTextColor(resources.getColor(R.color.hmui_config_color_white))
            if (topBarBackground != -1) {
                setBackgroundResource(topBarBackground)
            }
        }
    }

    fun onUpdate() {}

    /**
     * 设置标题
     *
     * @param title 标题内容
     */
    fun setTitleText(title: String?) {
        // TextUtils.isEmpty treats null and "" alike, so an absent hmui_topBarTitle attribute, for
        // which getString returns null, hides the title.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.titleTv).text = title
            findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        }
    }

    /**
     * 左上展示部分关闭
     */
    fun setLeftClose(isVisible: Boolean) {
        findViewById<IconFontTextView>(R.id.leftCloseTv).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * 设置右边文案
     *
     * @param action 文案
     */
    fun setRightText(action: String?) {
        // Empty text hides only the text view and leaves both icons as they are.
        if (TextUtils.isEmpty(action)) {
            findViewById<TextView>(R.id.rightTextTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.rightTextTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.rightTextTv).text = action
            findViewById<ImageView>(R.id.rightIv).visibility = View.GONE
            findViewById<ImageView>(R.id.rightOtherIv).visibility = View.GONE
        }
    }

    /**
     * 设置底部分割线是否显示
     */
    fun setBottomSplit(isVisible: Boolean) {
        findViewById<View>(R.id.bottomSplit).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * 设置右边图标是否可见
     */
    fun setRightImageVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.rightIv).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置右边显示图标
     *
     * @param rid 图标id
     */
    fun setRightImage(rid: Int) {
        // -1 means no icon, the same default init uses for hmui_rightImage. Showing an icon hides
        // the right text, but hiding the icon does not bring the text back.
        if (rid != -1) {
            findViewById<ImageView>(R.id.rightIv).setImageResource(rid)
            findViewById<ImageView>(R.id.rightIv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.rightTextTv).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.rightIv).visibility = View.GONE
        }
    }

    /**
     * 设置右边图标2是否可见
     */
    fun setRightOtherImageVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.rightOtherIv).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置右边显示图标2
     *
     * @param rid 图标id
     */
    fun setRightOtherImage(rid: Int) {
        // Follows the same rule as setRightImage, for the second icon. Showing either icon hides
        // the right text.
        if (rid != -1) {
            findViewById<ImageView>(R.id.rightOtherIv).setImageResource(rid)
            findViewById<ImageView>(R.id.rightOtherIv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.rightTextTv).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.rightOtherIv).visibility = View.GONE
        }
    }

    fun setOnLeftClickListener(listener: OnLeftClickListener?) {
        leftClickListener = listener
    }

    fun setOnLeftCloseClickListener(onLeftCloseClickListener: OnLeftCloseClickListener) {
        leftCloseClickListener = onLeftCloseClickListener
    }

    fun setOnRightTextClickListener(listener: OnRightTextClickListener?) {
        rightTextClickListener = listener
    }

    fun setOnRightImgClickListener(listener: OnRightImgClickListener?) {
        rightImgClickListener = listener
    }

    fun setOnRightOtherImgClickListener(listener: OnRightOtherImgClickListener?) {
        rightOtherImgClickListener = listener
    }

    fun setOnTitleClickListener(listener: OnTitleClickListener?) {
        titleClickListener = listener
    }

    /**
     * These private methods are reached only through the click handlers wired in bindView. Each
     * one forwards to its listener only when that listener is set.
     */
    private fun onLeftIconClick() {
        if (leftClickListener != null) {
            leftClickListener!!.onClick()
        }
    }

    private fun onLeftCloseClick() {
        if (leftCloseClickListener != null) {
            leftCloseClickListener!!.onClick()
        }
    }

    private fun onTitleClick() {
        if (titleClickListener != null) {
            titleClickListener!!.onClick()
        }
    }

    private fun onRightTextClick() {
        if (rightTextClickListener != null) {
            rightTextClickListener!!.onClick()
        }
    }

    private fun onRightImgClick() {
        if (rightImgClickListener != null) {
            rightImgClickListener!!.onClick()
        }
    }

    private fun onRightOtherImgClick() {
        if (rightOtherImgClickListener != null) {
            rightOtherImgClickListener!!.onClick()
        }
    }

    interface OnLeftClickListener {
        fun onClick()
    }

    interface OnLeftCloseClickListener {
        fun onClick()
    }

    interface OnRightTextClickListener {
        fun onClick()
    }

    interface OnRightImgClickListener {
        fun onClick()
    }

    interface OnRightOtherImgClickListener {
        fun onClick()
    }

    interface OnTitleClickListener {
        fun onClick()
    }

    companion object {
        /**
         * This is the default for hmui_themeStyle and the only value applyTheme treats as light.
         */
        const val THEME_LIGHT = 0
    }
}
