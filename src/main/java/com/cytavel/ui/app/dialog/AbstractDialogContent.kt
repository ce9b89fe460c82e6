/*
 * Base dialog content that turns an AlertParams filled by a builder into the dialog's views: the
 * title, a close icon, a row of buttons and, in subclasses, a body. bindDialog has to run before
 * any create method, because dialog, rootView and the containers are lateinit and tagView reads
 * dialog. The title, close icon and each button are tagged with a string and with the owning
 * dialog, so findViewByTag and the click handlers can reach them. The nested BaseBuilder collects
 * settings into params, and each subclass's build() hands those params to a new content object.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.ui.R
import com.cytavel.ui.util.setPadding
import com.cytavel.ui.widget.HMUIButton
import com.cytavel.ui.widget.HMUIFillButton
import com.cytavel.ui.widget.HMUIStrokeButton

/**
 *  如果想定制dialog,需要定义对应的Params,然后根据对应的Params创建对应的view
 *
 *
 */
abstract class AbstractDialogContent : IDialogContentProvider {

    /**
     * Must be assigned before bindDialog or any create method runs; each builder's build() assigns
     * it right after creating the content.
     */
    lateinit var params: AlertParams
    protected lateinit var rootView: ViewGroup
    protected lateinit var topContainer: ViewGroup
    protected lateinit var contentContainer: ViewGroup
    protected lateinit var bottomContainer: ViewGroup
    /**
     * Set in bindDialog. tagView and ButtonClickWrapper read it, so using either earlier throws an
     * uninitialized-property exception.
     */
    internal lateinit var dialog: ContentProviderDialog

    override fun bindDialog(context: Context, dialog: ContentProviderDialog, rootView: RelativeLayout, topContainer: FrameLayout,
                            contentContainer: FrameLayout, bottomContainer: FrameLayout) {
        this.dialog = dialog
        this.rootView = rootView
        // The containers are looked up by ID inside rootView rather than taken from the matching
        // parameters, so the inflated layout must carry these IDs.
        this.topContainer = rootView.findViewById(R.id.topContainer)
        this.contentContainer = rootView.findViewById(R.id.contentContainer)
        this.bottomContainer = rootView.findViewById(R.id.bottomContainer)
        // Only a builder's "off" is applied, so a caller's later setCancelable on the dialog stays.
        if (!params.cancelable) {
            dialog.setCancelable(false)
        }
        if (!params.canceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Returns the title TextView, or null when the title is null or empty. The text size is set in
     * raw pixels because titleSize already holds a pixel dimension.
     */
    override fun createFooterView(context: Context): View? {
        if (params.title.isNullOrEmpty()) {
            return null
        }
        val titleView = TextView(context)
        titleView.tagView("tag_title_text_view")
        titleView.setPadding(params.titlePaddingLeft, params.titlePaddingTop, params.titlePaddingRight, params.titlePaddingBottom)
        titleView.text = params.title
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleSize.toFloat())
        titleView.setTextColor(Color.parseColor("#242729"))
        titleView.gravity = Gravity.CENTER
        return titleView
    }

    /**
     * When closeButton is set, returns a close icon pinned to the top end corner with 12dp top and
     * right margins; otherwise returns null.
     */
    override fun createHeaderView(context: Context): View? {
        if (params.closeButton) {
            val closeView = ImageView(context)
            closeView.setImageResource(R.drawable.hmui_dialog_pop_icon_close)
            closeView.tagView("tag_button_close")

            val closeParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // ALIGN_PARENT_END exists only from API 17, so older releases fall back to
            // ALIGN_PARENT_RIGHT.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            } else {
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            closeParams.rightMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
            closeParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
            closeView.layoutParams = closeParams
            return closeView;
        }
        return null
    }

    /**
     * Builds the button row from params.buttons, or returns null when there are none. Each button
     * is 48dp high with weight 1 and is tagged tag_button_1, tag_button_2 and so on, in insertion
     * order.
     */
    override fun createCloseView(context: Context): View? {
        if (params.buttons.isEmpty()) {
            return null
        }
        val linearLayout = LinearLayout(context)
        linearLayout.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom)
        linearLayout.orientation = params.orientation

        val paddingBetweenButton = linearLayout.resources.getDimensionPixelSize(R.dimen.hmui_size_8dp)
        // Adjacent buttons each contribute half of the gap. With paddingBetweenButton of 16 px,
        // halfMargin is 8 and two neighbours end up 16 px apart; an odd 17 px truncates to 8,
        // which also gives 16.
        val halfMargin = paddingBetweenButton / 2
        val buttonSize = params.buttons.size
        val lastIndex = params.buttons.lastIndex
        params.buttons.forEachIndexed { index, hmuiButton ->
            val buttonView = createButton(context, hmuiButton)
            buttonView.tagView("tag_button_${index + 1}")
            val buttonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.hmui_size_48dp))
            buttonParams.weight = 1F
            // An orientation other than HORIZONTAL or VERTICAL leaves every margin at zero.
            when (linearLayout.orientation) {
                LinearLayout.HORIZONTAL -> {
                    applyHorizontalMargins(buttonParams, index, 0, lastIndex, buttonSize, halfMargin)
                }
                LinearLayout.VERTICAL -> {
                    applyTopMargin(buttonParams, paddingBetweenButton, index, 0)
                }
            }
            linearLayout.addView(buttonView, buttonParams)
        }
        return linearLayout
    }

    /**
     * Gives every button except the one at compare (the first) a top margin of the full gap, so
     * stacked buttons are separated without space above the first one.
     */
    private inline fun applyTopMargin(buttonParams: LinearLayout.LayoutParams, paddingBetweenButton: Int, index: Int, compare: Int) {
        if (index != compare) {
            buttonParams.topMargin = paddingBetweenButton
        }
    }

    /**
     * A lone button gets no margin. Otherwise the first gets only a right half-margin, the last
     * only a left one, and middle buttons get both; with halfMargin 8, three buttons get
     * left/right margins of (0,8), (8,8) and (8,0).
     */
    private fun applyHorizontalMargins(buttonParams: LinearLayout.LayoutParams, index: Int, firstIndex: Int, lastIndex: Int, buttonSize: Int, halfMargin: Int) {
        if (buttonSize == 1) {
            return
        }
        when (index) {
            firstIndex -> {
                buttonParams.rightMargin = halfMargin
            }
            lastIndex -> {
                buttonParams.leftMargin = halfMargin
            }
            else -> {
                buttonParams.leftMargin = halfMargin
                buttonParams.rightMargin = halfMargin
            }
        }
    }

    /**
     * buttonType 0 builds a filled button and 1 a stroked one. Any other value throws
     * IllegalArgumentException while the button row is being built.
     */
    private fun createButton(context: Context, hmuiButton: IDialogContentProvider.ContentConfig): HMUIButton {
        val buttonView = when (hmuiButton.buttonType) {
            0 -> HMUIFillButton(context)
            1 -> HMUIStrokeButton(context)
            else -> throw IllegalArgumentException("unknown button type -> ${hmuiButton.buttonType}")
        }
        buttonView.text = hmuiButton.text
        val clickListener = hmuiButton.clickListener
        // The wrapper runs the caller's listener and then dismisses the dialog if the config's
        // isVisible is true.
        buttonView.setOnClickListener(ButtonClickWrapper(hmuiButton, this, clickListener))
        return buttonView
    }

    /**
     * Only when a close view exists does the header view get 24dp padding on the left, top and
     * right and none at the bottom; the close view is then padded through setPadding(20).
     */
    override fun setupLayout(context: Context, rootView: RelativeLayout, headerView: View?, contentView: View?, footerView: View?, closeView: View?) {
        if (closeView != null) {
            headerView?.setPadding(context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                0)
            closeView.setPadding(20)
        }
    }

    /**
     * Searches the whole tree under rootView for the string tag set by tagView. The cast to T is
     * unchecked, so asking for the wrong view type fails where the result is used.
     */
    override fun <T : View> findViewByTag(tag: String): T {
        return rootView.findViewWithTag<View>(tag) as T
    }

    /**
     * Stores the string tag for findViewByTag, and stores the dialog under hmui_tag_dialog so that
     * any tagged view can reach its dialog.
     */
    protected fun View.tagView(tag: String) {
        setTag(tag)
        setTag(R.id.hmui_tag_dialog, dialog)
    }

    /**
     * The base class supplies no body; subclasses override this to provide one.
     */
    override fun createView(context: Context): View? {
        return null
    }

    /**
     * Settings holder filled by a builder. Subclasses add fields for their own content, and the
     * matching content class casts params back to that subtype.
     */
    open class AlertParams {
        var title: CharSequence? = null
        var titleSize: Int = 0
        var cancelable = true
        var canceledOnTouchOutside = true

        var closeButton = false
        val buttons = ArrayList<IDialogContentProvider.ContentConfig>()
        // 按钮排列方式
        var orientation = LinearLayout.VERTICAL
        // 标题到button距离
        var paddingLeft = 0
        var paddingRight = 0
        var paddingTop = 0
        var paddingBottom = 0
        // 标题padding
        var titlePaddingLeft = 0
        var titlePaddingRight = 0
        var titlePaddingTop = 0
        var titlePaddingBottom = 0

        /**
         * 是不是显示背景蒙层
         */
        var showShadow = true

        companion object {
            @JvmStatic
            fun noOp() {

            }
        }
    }

    /**
     * Subclasses override createParams to supply their own AlertParams subtype, and build() to
     * pair those params with a content object.
     */
    abstract class BaseBuilder constructor(val context: Context) {
        /**
         * Lazy, so the first access — in init below, during base construction — calls the
         * subclass's createParams. An override therefore must not rely on subclass fields, which
         * are not yet initialized at that point.
         */
        protected val params: AlertParams by lazy { createParams() }

        /**
         * Sets defaults: title text at the 18sp dimension; title padded 24dp on the left, top and
         * right; button row padded 16dp on both sides and 24dp at the bottom, with none on top.
         * Builder calls made afterwards override these values.
         */
        init {
            params.titleSize = context.resources.getDimensionPixelSize(R.dimen.hmui_size_18sp)
            withTitlePadding(context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                0)
            withPadding(context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                0,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp))
        }

        open fun createParams(): AlertParams {
            return AlertParams()
        }


        fun withTitlePadding(paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
            params.titlePaddingLeft = paddingLeft
            params.titlePaddingTop = paddingTop
            params.titlePaddingRight = paddingRight
            params.titlePaddingBottom = paddingBottom
        }

        fun withPadding(paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
            params.paddingLeft = paddingLeft
            params.paddingTop = paddingTop
            params.paddingRight = paddingRight
            params.paddingBottom = paddingBottom
        }


        open fun withCloseButton(closeable: Boolean): BaseBuilder {
            params.closeButton = closeable
            return this
        }

        open fun withCancelable(cancelable: Boolean): BaseBuilder {
            params.cancelable = cancelable
            return this
        }

        open fun withCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): BaseBuilder {
            params.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        open fun withTitle(title: CharSequence): BaseBuilder {
            params.title = title
            return this
        }

        /**
         * Buttons are appended in call order, which sets both their position in the row and their
         * tag number.
         */
        open fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): BaseBuilder {
            params.buttons.add(hmuiButton)
            return this
        }

        open fun withOrientation(orientation: Int): BaseBuilder {
            params.orientation = orientation
            return this
        }

        abstract fun build(): ContentProviderDialog
    }


}
