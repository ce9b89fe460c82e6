/*
 * Shows an empty-state panel inflated from a layout: an image, a main line of text, an optional
 * secondary line and a row of buttons. The constructor inflates the layout, reads the XML
 * attributes into fields, then calls applyStyle. applyStyle picks text sizes and margins for the
 * chosen style and pushes the stored image and texts into the child views. Every setter first
 * saves its value in a field and then updates the child it finds by id, so a later setStyle
 * re-applies the same image and texts. Buttons exist only through addButtons, which replaces the
 * whole button row each time.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.ui.R

class HMUIEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val STYLE_DEFAULT = 0

        const val STYLE_COMPACT = 1
    }


    /**
     * Only STYLE_DEFAULT and STYLE_COMPACT match a branch in applyStyle; any other value keeps
     * whatever sizes and margins were set last.
     */
    private var style = STYLE_DEFAULT

    /**
     * -1 means no resource image, and applyStyle sets the image only when this differs from -1;
     * the Bitmap and Drawable setters reset it to -1 so that a restyle does not replace their
     * image.
     */
    private var imgResId = -1

    private var contentText: String = ""

    private var contentTextSize: Float = 16f

    /**
     * These initial sizes and margins equal the STYLE_DEFAULT values, and applyStyle overwrites
     * them when it runs in init.
     */
    private var contentTopMargin: Int = context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)


    private var subContentText: String = ""

    private var subContentTextSize: Float = 14f

    private var subContentTopMargin: Int = context.resources.getDimensionPixelSize(R.dimen.hmui_size_8dp)


    private var buttonTextSize: Float = 16f

    private var buttonTopMargin: Int = context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)

    private var buttonHeight: Int = context.resources.getDimensionPixelSize(R.dimen.hmui_size_40dp)

    /**
     * Inflation must come first because applyStyle and every setter look up children by id;
     * attributes are loaded before applyStyle so that it uses the XML style, image and texts.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_hmui_empty_view, this)
        loadAttributes(attrs)
        applyStyle(context)
    }


    private fun loadAttributes(attrs: AttributeSet?){
        attrs?.also {
            // Without attrs the fields keep their defaults: default style, no image and empty
            // texts.
            val typedArray = context?.obtainStyledAttributes(it,
                R.styleable.HMUIEmptyView
            )
            // When an attribute is missing, the typed array returns the given default, and the
            // elvis operator covers a null array.
            style = typedArray?.getInt(R.styleable.HMUIEmptyView_hmui_emptyView_style, STYLE_DEFAULT) ?: STYLE_DEFAULT
            imgResId = typedArray?.getResourceId(R.styleable.HMUIEmptyView_hmui_emptyView_img, -1) ?: -1
            contentText = typedArray?.getString(R.styleable.HMUIEmptyView_hmui_emptyView_content) ?: ""
            subContentText = typedArray?.getString(R.styleable.HMUIEmptyView_hmui_emptyView_subContent) ?: ""
            typedArray?.recycle()
        }
    }


    private fun applyStyle(context: Context){
        when(style){
            STYLE_DEFAULT -> {
                contentTextSize = 16f
                subContentTextSize = 14f
                buttonTextSize = 16f
                contentTopMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
                subContentTopMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_8dp)
                buttonTopMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)
                buttonHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_40dp)
            }
            STYLE_COMPACT -> {
                contentTextSize = 14f
                subContentTextSize = 12f
                buttonTextSize = 14f
                contentTopMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_4dp)
                subContentTopMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_6dp)
                buttonTopMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
                buttonHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_32dp)
            }
        }
        // img
        if (imgResId != -1){
            setImgResource(imgResId)
        }
        // content
        findViewById<TextView>(R.id.tvContent)?.run {
            setContentText(contentText)
            // The one-argument setTextSize treats the value as sp, so 16f means 16sp.
            setTextSize(contentTextSize)
            (this.layoutParams as? LinearLayout.LayoutParams)?.also {
                // The cast is safe-cast, so the margin is only set when the parent uses
                // LinearLayout params; assigning layoutParams back requests a new layout.
                it.topMargin = contentTopMargin
                this.layoutParams = it
            }
        }
        // sub content
        findViewById<TextView>(R.id.tvSubContent)?.run {
            // setSubContent also sets the visibility, so an empty sub text leaves the view GONE
            // and its top margin takes no space.
            setSubContent(subContentText)
            setTextSize(subContentTextSize)
            (this.layoutParams as? LinearLayout.LayoutParams)?.also {
                it.topMargin = subContentTopMargin
                this.layoutParams = it
            }
        }
        // button layout
        findViewById<LinearLayout>(R.id.llButton)?.run {
            (this.layoutParams as? LinearLayout.LayoutParams)?.also {
                // Only the row's margin depends on the style; the buttons' height and text size
                // are applied in addButtons.
                it.topMargin = buttonTopMargin
                this.layoutParams = it
            }
        }
    }


    /**
     * Stores the new style and re-runs applyStyle with the saved image and texts.
     */
    fun setStyle(style: Int) {
        this.style = style
        context?.also {
            applyStyle(it)
        }
    }


    /**
     * The id is kept so that applyStyle can set it again on a later restyle.
     */
    fun setImgResource(resId: Int) {
        imgResId = resId
        findViewById<ImageView>(R.id.ivImg)?.setImageResource(resId)
    }


    fun setImg(bitmap: Bitmap){
        imgResId = -1
        findViewById<ImageView>(R.id.ivImg)?.setImageBitmap(bitmap)
    }


    fun setImg(drawable: Drawable){
        imgResId = -1
        findViewById<ImageView>(R.id.ivImg)?.setImageDrawable(drawable)
    }


    fun setContentText(text: String) {
        contentText = text
        findViewById<TextView>(R.id.tvContent)?.text = text
    }


    /**
     * For example, "" hides the line (GONE), and any non-empty text shows it again.
     */
    fun setSubContent(text: String) {
        subContentText = text
        findViewById<TextView>(R.id.tvSubContent)?.also {
            it.text = text
            it.visibility = if (subContentText.isNotEmpty()) VISIBLE else GONE
        }
    }


    /**
     * Creates count new buttons and hands them to init so the caller can configure them before
     * they are attached. It then removes every view in llButton and adds the buttons in list
     * order, each with wrapped width and buttonHeight as its height. A count of 0 or less gives an
     * empty range, so the row is simply cleared.
     */
    fun addButtons(count: Int, init: ((List<HMUIButton2>) -> Unit)? = null){
        val context = context
        if (context != null) {
            val list = mutableListOf<HMUIButton2>()
            for (i in 0 until count) {
                list.add(HMUIButton2(context))
            }
            init?.invoke(list)
            findViewById<LinearLayout>(R.id.llButton)?.also {
                it.removeAllViews()
                list.forEach { button ->
                    button.setTextSize(buttonTextSize)
                    it.addView(button, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight))
                }
            }
        }
    }


}
