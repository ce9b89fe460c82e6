/*
 * Builds the shared parts of a dialog from an AlertParams bag that a Builder fills in: a bold
 * centred title, a close icon pinned to the top end, and a row or column of buttons. The dialog
 * calls bindDialog first, which stores the dialog, looks up the containers and applies the
 * background and cancel flags. The create...View methods then each return a view or null, and
 * setupLayout adjusts padding once the footer is known. Both alertParams and dialog are lateinit,
 * so alertParams must be set before bindDialog, and bindDialog must run before any view is
 * created, because bindTag reads dialog. The title, the close icon and each button are tagged so
 * that findViewByTag can fetch them later.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.core.content.ContextCompat

import com.cytavel.ui.R
import com.cytavel.ui.app.dialog.ContentProviderDialog
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.ui.app.dialog.v2.widget.HMUIFillButtonV2
import com.cytavel.ui.app.dialog.v2.widget.HMUIStrokeButtonV2
import com.cytavel.ui.util.SizeConstants
import com.cytavel.ui.util.ViewUtils
import com.cytavel.ui.view.DebouncedClickListener
import com.cytavel.ui.widget.HMUIButton

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

/**
 * 对话框内容的基础实现：标题、关闭按钮与按钮区.
 */
abstract class BaseDialogContent : IDialogContentProvider {
    /**
     * Set in bindDialog; bindTag stores it on each tagged view, and button clicks call dismiss on
     * it.
     */
    protected lateinit var dialog: ContentProviderDialog
    protected lateinit var rootView: ViewGroup
    protected lateinit var topContainer: ViewGroup
    protected lateinit var contentContainer: ViewGroup
    protected lateinit var bottomContainer: ViewGroup
    /**
     * Read by every method here but never assigned in this class, so it must be set before
     * bindDialog runs or the lateinit access throws.
     */
    protected lateinit var alertParams: AlertParams

    override fun bindDialog(
        context: Context, dialog: ContentProviderDialog, rootView: RelativeLayout,
        topContainer: FrameLayout, contentContainer: FrameLayout, bottomContainer: FrameLayout
    ) {
        this.dialog = dialog
        this.rootView = rootView
        // The container arguments are not used; the three containers are looked up by id inside
        // rootView instead.
        this.topContainer = rootView.findViewById(R.id.topContainer)
        this.contentContainer = rootView.findViewById(R.id.contentContainer)
        this.bottomContainer = rootView.findViewById(R.id.bottomContainer)
        //set the background..
        rootView.setBackgroundResource(alertParams.backgroundResource)
        dialog.setCancelable(alertParams.cancelable)
        dialog.setCanceledOnTouchOutside(alertParams.autoDismiss)
    }

    override fun createHeaderView(context: Context): View? {
        // A null or empty title means no header at all, so the caller gets null and the
        // header?.setPadding call in setupLayout is skipped.
        if (alertParams.title.isNullOrEmpty()) {
            return null
        }
        val title = TextView(context)
        bindTag(title, "tag_title_text_view")
        title.setPadding(
            alertParams.titlePaddingLeft, alertParams.titlePaddingTop,
            alertParams.titlePaddingRight, alertParams.titlePaddingBottom
        )
        title.text = alertParams.title
        // titleSize is already in pixels because the Builder reads an sp dimension, so
        // COMPLEX_UNIT_PX keeps it from being scaled twice.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, alertParams.titleSize.toFloat())
        title.setTextColor(ContextCompat.getColor(context, R.color.hmui_color_gray_1))
        title.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        // Fake bold thickens the stroke of the current typeface instead of loading a bold face.
        title.paint.isFakeBoldText = true
        return title
    }

    override fun createCloseView(context: Context): View? {
        if (!alertParams.closeable) {
            return null
        }

        val closeView = ImageView(context)
        closeView.setImageResource(R.drawable.hmui_dialog_pop_icon_close)
        bindTag(closeView, "tag_button_close")
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // ALIGN_PARENT_END, added in API 17, follows right-to-left layouts; older releases fall
        // back to the right edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParams.rightMargin =
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
        layoutParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
        closeView.layoutParams = layoutParams
        return closeView
    }

    override fun createFooterView(context: Context): View? {
        // With no buttons there is no footer, and setupLayout then leaves the header padding and
        // footer margin alone.
        if (alertParams.buttons.isEmpty()) {
            return null
        }
        val btnContainer = LinearLayout(context)
        btnContainer.setPadding(
            alertParams.paddingLeft, alertParams.paddingTop,
            alertParams.paddingRight, alertParams.paddingBottom
        )
        // Only HORIZONTAL and VERTICAL get margins in the loop below; any other value adds the
        // buttons with no spacing.
        btnContainer.orientation = alertParams.orientation

        val topMargin = btnContainer.resources.getDimensionPixelSize(R.dimen.hmui_size_8dp)
        // Half of the 8dp gap goes on each side that faces a horizontal neighbour, so adjacent
        // buttons end up 8dp apart. With three buttons the first gets a right margin of 4dp, the
        // middle one gets 4dp on both sides and the last gets a left margin of 4dp.
        val leftMargin = topMargin / 2
        val totalCount = alertParams.buttons.size
        val lastIndex = alertParams.buttons.lastIndex

        alertParams.buttons.forEachIndexed { index, contentConfig ->
            val button = createButton(context, contentConfig)
            // Tags are one-based in insertion order, so the first added button is found as
            // tag_button_1.
            bindTag(button, "tag_button_${index + 1}")
            //顺序，自上而下，从左到右.
            val layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btnContainer.dip(contentConfig.minHeight))
            layoutParams.weight = 1f
            when (btnContainer.orientation) {
                LinearLayout.HORIZONTAL -> {
                    applyHorizontalMargins(layoutParams, index, 0, lastIndex, totalCount, leftMargin)
                }
                LinearLayout.VERTICAL -> {
                    applyTopMargin(layoutParams, topMargin, index, 0)
                }
            }
            btnContainer.addView(button, layoutParams)
        }
        return btnContainer
    }

    private fun applyTopMargin(layoutParams: LinearLayout.LayoutParams, topMargin: Int, index: Int, firstIndex: Int) {
        // Every button except the first gets the gap above it, so the stack has no extra space at
        // its top.
        if (index != firstIndex) {
            layoutParams.topMargin = topMargin
        }
    }

    private fun applyHorizontalMargins(
        layoutParams: LinearLayout.LayoutParams,
        index: Int,
        firstIndex: Int,
        lastIndex: Int,
        totalCount: Int,
        margin: Int
    ) {
        // A lone button keeps zero side margins, so it spans the full padded width.
        if (totalCount == 1) {
            return
        }
        if (index == firstIndex) {
            layoutParams.rightMargin = margin
        } else if (index == lastIndex) {
            layoutParams.leftMargin = margin
        } else {
            layoutParams.leftMargin = margin
            layoutParams.rightMargin = margin
        }
    }

    protected fun createButton(context: Context, alertButton: IDialogContentProvider.ContentConfig): HMUIButton {
        // 0: 填充按钮, 1: 描边按钮
        val btn: HMUIButton = when (alertButton.buttonType) {
            // Any other buttonType throws IllegalArgumentException while the footer is being
            // built.
            0 -> HMUIFillButtonV2(context)
            1 -> HMUIStrokeButtonV2(context)
            else -> throw IllegalArgumentException("unknown button type -> ${alertButton.buttonType}")
        }

        btn.text = alertButton.text
        // textSize is taken as sp and converted to pixels, so it follows the user's font scale.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn.sp(alertButton.textSize).toFloat())
        //高度.
        btn.setHeight(alertButton.minHeight)
        // Only fill buttons take their background and text colour from the config; stroke buttons
        // ignore backgroundResource and textColorRes.
        if (alertButton.buttonType == 0) {
            btn.setBackgroundResource(alertButton.backgroundResource)
            btn.setTextColor(ContextCompat.getColor(context, alertButton.textColorRes))
        }
        if (alertButton.isBold) {
            // Passing a null typeface together with a style selects the default family in that
            // style, which replaces any custom font set earlier.
            btn.setTypeface(null, Typeface.BOLD)
        } else {
            btn.setTypeface(null, Typeface.NORMAL)
        }

        btn.setOnClickListener(object : DebouncedClickListener(alertButton.clickListener) {
            override fun onClick(v: View) {
                super.onClick(v)
                // The dismiss runs after super.onClick returns, and only when this button's
                // auto-dismiss flag (isVisible) is true.
                if (alertButton.isVisible) {
                    dialog.dismiss()
                }
            }
        })
        return btn
    }

    override fun setupLayout(
        context: Context,
        rootView: RelativeLayout,
        header: View?, closeView: View?,
        contentView: View?,
        footer: View?
    ) {
        //有按钮区时重置标题内边距.
        if (null != footer) {
            // With a footer present, the title padding is forced to 28dp on the left, top and
            // right and 0 at the bottom, overriding the values passed to setTitlePadding.
            header?.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp), 0
            )
            ViewUtils.setTopMargin(footer, 20)
        }
    }

    override fun <T : View> findViewByTag(tag: String): T? {
        // Searches the whole tree under rootView by tag equality and returns null when no view
        // matches; the result is cast to T unchecked, so asking for the wrong type fails at the
        // use site with ClassCastException.
        return rootView.findViewWithTag(tag)
    }

    protected fun bindTag(view: View, tag: String) {
        view.tag = tag
        // This keyed tag lets code that holds only the view reach the owning dialog; because it
        // reads dialog, bindTag throws if it is called before bindDialog.
        view.setTag(R.id.hmui_tag_dialog, dialog)
    }

    override fun createView(context: Context): View? {
        // Returns no body view by default; subclasses override this to supply content.
        return null
    }

    /**
     * Mutable settings shared between a Builder and the content; it is open so a builder's
     * createParams can return a subclass with extra fields.
     */
    open class AlertParams {

        var title: CharSequence? = null
        /** The body text; the content subclasses show it. */
        var message: CharSequence? = null
        @Px
        var titleSize: Int = 0

        var cancelable: Boolean = true
        /**
         * The reference is read-only but the list is mutable; the order of adds is the on-screen
         * order and the order of tag numbers.
         */
        val buttons = ArrayList<IDialogContentProvider.ContentConfig>()
        var orientation = LinearLayout.VERTICAL

        /**
         * Despite the names, these four values pad the button container in createFooterView, not
         * the body.
         */
        var paddingLeft = 0
        var paddingRight = 0
        var paddingTop = 0
        var paddingBottom = 0

        var titlePaddingLeft = 0
        var titlePaddingRight = 0
        var titlePaddingTop = 0
        var titlePaddingBottom = 0

        var closeable = false

        /**
         * Passed to setCanceledOnTouchOutside; it is separate from each button's own dismiss flag.
         */
        var autoDismiss = true

        @DrawableRes
        var backgroundResource = SizeConstants.DEFAULT_DIALOG_BACKGROUND

    }

    abstract class Builder(val context: Context) {
        /**
         * Created lazily on first access to params, so an override of createParams decides the
         * concrete type.
         */
        private var cachedParams: AlertParams? = null

        protected val params: AlertParams
            get() {
                if (cachedParams == null) {
                    cachedParams = createParams()
                }
                return cachedParams!!
            }

        open fun createParams(): AlertParams {
            return AlertParams()
        }

        /**
         * This block runs while Builder is being constructed and is the first access to params, so
         * createParams is called before any subclass property initializer has run; an override
         * must not depend on subclass fields.
         */
        init {
            params.titleSize = context.resources.getDimensionPixelSize(R.dimen.hmui_size_18sp)
            setTitlePadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp), 0
            )
            setContentPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp), 0,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp)
            )
        }

        /**
         * Returns Unit rather than the Builder, so unlike the setters below it cannot be chained.
         */
        fun setTitlePadding(@Px left: Int, @Px top: Int, @Px right: Int, @Px bottom: Int) {
            params.titlePaddingLeft = left
            params.titlePaddingTop = top
            params.titlePaddingRight = right
            params.titlePaddingBottom = bottom
        }

        fun setContentPadding(@Px left: Int, @Px top: Int, @Px right: Int, @Px bottom: Int) {
            params.paddingLeft = left
            params.paddingTop = top
            params.paddingRight = right
            params.paddingBottom = bottom
        }

        open fun setCloseable(closeable: Boolean): Builder {
            params.closeable = closeable
            return this
        }

        open fun setCancelable(cancelable: Boolean): Builder {
            params.cancelable = cancelable
            return this
        }

        open fun setTitle(title: CharSequence): Builder {
            params.title = title
            return this
        }

        /**
         * Stored for the content subclasses; nothing in this class reads it.
         */
        open fun setMessage(message: CharSequence): Builder {
            params.message = message
            return this
        }

        /** Whether a touch outside the dialog closes it. */
        open fun setAutoDismiss(autoDismiss: Boolean): Builder {
            params.autoDismiss = autoDismiss
            return this
        }

        /**
         * Each call appends, so adding the same config twice yields two buttons.
         */
        open fun addButton(button: IDialogContentProvider.ContentConfig): Builder {
            params.buttons.add(button)
            return this
        }

        open fun setOrientation(orientation: Int): Builder {
            params.orientation = orientation
            return this
        }

        open fun setBackgroundResource(@DrawableRes backgroundResource: Int): Builder {
            params.backgroundResource = backgroundResource
            return this
        }

        /**
         * Subclasses build the ContentProviderDialog from the collected params.
         */
        abstract fun createDialog(): ContentProviderDialog

    }

}
