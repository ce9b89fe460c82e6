/*
 * Builds a page-state panel from layout_hmui_state_view, made of an image, a title, a description,
 * a filled button and an outlined button, all filled in from XML attributes at creation.
 * initAttributes reads the attributes, inflates the layout into this view and sizes the children
 * through applyThemeStyle. It then sets texts, image and button width through the same public
 * setters that callers use later. Every setter finds its child again with findViewById, so none of
 * them can work before that inflate. Button clicks go to whichever listener is stored at the
 * moment of the click.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.ui.R

/**
 * description : 通用页面状态视图
 */
class HMUIStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    private var fillBtnClickListener: FillBtnClickListener? = null

    private var strokeBtnClickListener: StrokeBtnClickListener? = null

    private val defaultThemeStyle = 1
    /**
     * Default for the theme attribute, and also the value applyThemeStyle compares the chosen
     * style against; when they are equal, the larger sizes are used.
     */
    private var themeStyle = 0

    init {
        orientation = VERTICAL
        //加载样式布局
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HMUIStateViewStyle)
        val style = ta.getInt(R.styleable.HMUIStateViewStyle_hmui_stateView_themeStyle, themeStyle)
        // A missing string attribute becomes an empty string, which the setters below treat as a
        // request to hide that child.
        val titleStr = ta.getString(R.styleable.HMUIStateViewStyle_hmui_stateView_titleText) ?: ""
        val descTect = ta.getString(R.styleable.HMUIStateViewStyle_hmui_stateView_descText) ?: ""
        val fillBtnText = ta.getString(R.styleable.HMUIStateViewStyle_hmui_stateView_fillBtnText) ?: ""
        val strokeText = ta.getString(R.styleable.HMUIStateViewStyle_hmui_stateView_strokeText) ?: ""
        // This is 0 when no image attribute is given; setImageResource then leaves the layout's
        // own image in place.
        val imgSrc = ta.getResourceId(R.styleable.HMUIStateViewStyle_hmui_stateView_Image, 0)
        val btnWidth = ta.getDimensionPixelSize(R.styleable.HMUIStateViewStyle_hmui_stateView_btnWidth,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_100dp)
        )
        // The array is recycled before inflating because every value needed later has already been
        // copied into locals.
        ta.recycle()
        //初始化视图
        LayoutInflater.from(context).inflate(R.layout.layout_hmui_state_view, this)

        //根据样式类型进行属性设置
        applyThemeStyle(context, style)
        //设置主标题
        setTitleText(titleStr)
        //设置描述信息
        setDescText(descTect)
        //设置填充按钮文字
        setFillBtnText(fillBtnText)
        //设置描边按钮
        setStrokeText(strokeText)
        //控制布局的展示状态
        findViewById<LinearLayout>(R.id.btnLl).visibility = if (findViewById<Button>(R.id.fillBtn).visibility == GONE && findViewById<Button>(R.id.strokeBtn).visibility == GONE)
                // This must come after setFillBtnText and setStrokeText, because the button row is
                // hidden only when both buttons were hidden for blank text. The row's visibility
                // is decided only here, and later setter calls leave it as it is.
                View.GONE else View.VISIBLE
        //设置图片
        setImageResource(imgSrc)
        //设置按钮默认宽度
        setBtnWidth(btnWidth)

        // Both click handlers read the listener fields when tapped, so listeners set after
        // construction still receive the clicks.
        findViewById<Button>(R.id.strokeBtn).setOnClickListener {
            strokeBtnClickListener?.onClick()
        }
        findViewById<Button>(R.id.fillBtn).setOnClickListener {
            fillBtnClickListener?.onClick()
        }
    }

    /**
     * 根据样式类型设置布局属性
     */
    private fun applyThemeStyle(context: Context, style: Int) {
        //设置主标题
        var titleTvLp = findViewById<TextView>(R.id.titleTv).layoutParams as LayoutParams
        // A style equal to themeStyle (0) selects the larger set, for example a 12dp title margin
        // and 16sp title text; any other value selects the compact set of 4dp and 14sp. The cast
        // above needs titleTv's parent to be a LinearLayout.
        titleTvLp.topMargin = context.resources.getDimensionPixelSize(
            if (style == themeStyle) R.dimen.hmui_size_12dp else R.dimen.hmui_size_4dp
        )
        // The edited params are assigned back so that the new margin reaches the view.
        findViewById<TextView>(R.id.titleTv).layoutParams = titleTvLp
        findViewById<TextView>(R.id.titleTv).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                if (style == themeStyle) R.dimen.hmui_size_16sp else R.dimen.hmui_size_14sp
            ).toFloat()
        )
        //设置描述信息
        var descTvLp = findViewById<TextView>(R.id.descTv).layoutParams as LayoutParams
        descTvLp.topMargin = context.resources.getDimensionPixelSize(
            if (style == themeStyle) R.dimen.hmui_size_8dp else R.dimen.hmui_size_6dp
        )
        findViewById<TextView>(R.id.descTv).layoutParams = descTvLp
        findViewById<TextView>(R.id.descTv).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                if (style == themeStyle) R.dimen.hmui_size_14sp else R.dimen.hmui_size_12sp
            ).toFloat()
        )
        //设置按钮
        var btnLlLp = findViewById<LinearLayout>(R.id.btnLl).layoutParams as LayoutParams
        btnLlLp.topMargin = context.resources.getDimensionPixelSize(if (style == themeStyle) R.dimen.hmui_size_20dp else R.dimen.hmui_size_12dp)
        findViewById<LinearLayout>(R.id.btnLl).layoutParams = btnLlLp
        // The larger style gives each button a 40dp height and 16sp text, and the compact style
        // gives 32dp and 14sp; these params are edited in place without being reassigned.
        findViewById<Button>(R.id.strokeBtn).layoutParams.height = context.resources.getDimensionPixelSize(
            if (style == themeStyle) R.dimen.hmui_size_40dp else R.dimen.hmui_size_32dp
        )
        findViewById<Button>(R.id.strokeBtn).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                if (style == themeStyle) R.dimen.hmui_size_16sp else R.dimen.hmui_size_14sp
            ).toFloat()
        )
        findViewById<Button>(R.id.fillBtn).layoutParams.height = context.resources.getDimensionPixelSize(
            if (style == themeStyle) R.dimen.hmui_size_40dp else R.dimen.hmui_size_32dp
        )
        findViewById<Button>(R.id.fillBtn).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                if (style == themeStyle) R.dimen.hmui_size_16sp else R.dimen.hmui_size_14sp
            ).toFloat()
        )
    }

    /**
     * 设置主按钮点击事件
     */
    fun setOnFillBtnClickListener(listener: FillBtnClickListener) {
        this.fillBtnClickListener = listener
    }

    /**
     * 设置次级按钮点击事件
     */
    fun setOnStrokeBtnClickListener(listener: StrokeBtnClickListener) {
        this.strokeBtnClickListener = listener
    }

    /**
     * 设置主标题(为空或空白时隐藏)
     */
    fun setTitleText(str: String) {
        setTextOrHide(findViewById(R.id.titleTv), str)
    }

    /**
     * 设置描述信息(为空或空白时隐藏)
     */
    fun setDescText(str: String) {
        setTextOrHide(findViewById(R.id.descTv), str)
    }

    /**
     * 设置填充按钮文字(为空时隐藏，不再留白)
     */
    fun setFillBtnText(str: String) {
        setTextOrHide(findViewById(R.id.fillBtn), str)
    }

    /**
     * 设置次级按钮(为空或空白时隐藏)
     */
    fun setStrokeText(str: String) {
        setTextOrHide(findViewById(R.id.strokeBtn), str)
    }

    /**
     * Buttons are TextViews, so this one helper serves all four children. Whitespace-only text
     * hides a child just as empty text does, and a hidden child keeps its previous text.
     */
    private fun setTextOrHide(tv: TextView, str: String) {
        //字符为空白时隐藏
        if (str.isNullOrBlank()) {
            tv.visibility = View.GONE
        } else {
            tv.visibility = View.VISIBLE
            tv.text = str
        }
    }

    /**
     * 设置图片
     */
    fun setImageResource(resId: Int) {
        // A resource id of 0 is ignored, so the image already shown stays.
        if (resId != 0) {
            findViewById<ImageView>(R.id.imgIv).setImageResource(resId)
        }
    }

    fun setImageDrawable(drawable: Drawable?) {
        // A null drawable is ignored rather than clearing the image.
        if (drawable != null) {
            findViewById<ImageView>(R.id.imgIv).setImageDrawable(drawable)
        }
    }

    /**
     * 设置按钮宽度
     */
    fun setBtnWidth(btnWidth: Int) {
        // Both buttons share one width, set by editing their params in place; in initAttributes
        // this happens before the first layout.
        findViewById<Button>(R.id.strokeBtn).layoutParams.width = btnWidth
        findViewById<Button>(R.id.fillBtn).layoutParams.width = btnWidth
    }

    /**
     *  主按钮点击事件
     */
    interface FillBtnClickListener {
        fun onClick()
    }

    /**
     * 次级按钮点击事件
     */
    interface StrokeBtnClickListener {
        fun onClick()
    }

    fun reset() {

    }
}
