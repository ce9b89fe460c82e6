/*
 * Wraps v2 dialog content builders behind chainable preset builders, and gives helpers to find or
 * dismiss a dialog stored on a view. Each nested builder creates one wrapped builder from the
 * Context and fixes its orientation and default cancelability in init. Each setter then forwards
 * its value to the wrapped builder and returns the builder itself, so calls can be chained.
 * build() calls createDialog() on the wrapped builder and returns the ContentProviderDialog. The
 * companion helpers read the dialog from the view tag R.id.hmui_tag_dialog, so that tag must hold
 * a ContentProviderDialog before they are called.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import com.cytavel.ui.R
import com.cytavel.ui.app.dialog.v2.ViewContentProvider.ViewContentBuilder
import com.cytavel.ui.app.dialog.v2.ImageContentProvider.ImageContentBuilder
import com.cytavel.ui.app.dialog.v2.EditTextContentProvider.EditTextContentBuilder
import com.cytavel.ui.app.dialog.v2.TextContentProvider.TextContentBuilder
import com.cytavel.ui.app.dialog.v2.IconContentProvider.IconContentBuilder
import com.cytavel.ui.app.dialog.v2.ProtocolContent.ProtocolBuilder
import com.cytavel.ui.app.dialog.v2.IconContent.IconBuilder
import com.cytavel.ui.app.dialog.v2.TextImageContent.TextImageBuilder
import com.cytavel.ui.app.dialog.v2.EditTextDialogContent.EditTextBuilder
import com.cytavel.ui.app.dialog.v2.WebViewDialogContent.WebViewBuilder

/**
 * Has no state or instance members of its own. It only groups the companion helpers and the nested
 * builder classes, which are used without creating a DialogHelper.
 */
class DialogHelper {

    companion object {
        /**
         * 根据view中设置的Tag取出对应的dialog
         */
        @JvmStatic
        fun getDialog(view: View): ContentProviderDialog {
            // getTag with a key returns whatever was stored under that key via setTag(key, value).
            // The cast to a non-null ContentProviderDialog throws when nothing was stored or the
            // stored value has another type, so this never returns null.
            return view.getTag(R.id.hmui_tag_dialog) as ContentProviderDialog
        }

        /**
         * 根据当前view中tag取出dialog dismiss
         *
         * dialog的dismiss方法会判断dialog是否正在显示，如果没有不会进行任何操作
         *
         * so 注意：当前方法不会做非空判断，如果view中没有对应绑定的dialog，就会报错
         */
        @JvmStatic
        fun dismissDialog(view: View) {
            // The lookup runs first, so a missing or wrongly typed tag fails inside getDialog and
            // dismiss is never reached.
            getDialog(view).dismiss()
        }
    }

    /**
     * 提示对话框
     */
    class TextDialogBuilder(context: Context) {

        /**
         * The wrapped text content builder receives every setter below. This builder keeps no
         * other state, so whatever createDialog reads comes from that object.
         */
        private val dialog = TextContentBuilder(context)

        /**
         * These defaults run before any setter, so a later setCancelable call is forwarded after
         * the false set here. Outside-touch dismissal is not touched here and stays at the wrapped
         * builder's own default.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): TextDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): TextDialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): TextDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 创建dialog
         */
        fun build(): ContentProviderDialog {
            // Only this call turns the collected settings into a ContentProviderDialog; the
            // setters above only pass values into the wrapped builder.
            return dialog.createDialog()
        }

        /**
         * 设置标题
         */
        fun setTitle(charSequence: CharSequence): TextDialogBuilder {
            dialog.setTitle(charSequence)
            return this
        }

        /**
         * 设置dialog是否在外部点击时被取消
         */
        fun setCanceledOnTouchOutside(cancelable: Boolean): TextDialogBuilder {
            // Goes through setAutoDismiss, which is a separate call from setCancelable, so setting
            // one does not pass the other along.
            dialog.setAutoDismiss(cancelable)
            return this
        }
    }

    /**
     * 文字提示的构造器
     */
    class PlainDialogBuilder(context: Context) {

        /**
         * Uses the same wrapped class and the same init defaults as TextDialogBuilder, and its
         * setters make identical calls; only the parameter names differ.
         */
        private val dialog = TextContentBuilder(context)

        /**
         * Starts horizontal and non-cancelable, exactly as TextDialogBuilder does.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): PlainDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(canCancel: Boolean): PlainDialogBuilder {
            dialog.setCancelable(canCancel)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): PlainDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 创建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置标题
         */
        fun setTitle(charSequence: CharSequence): PlainDialogBuilder {
            dialog.setTitle(charSequence)
            return this
        }

        /**
         * 设置dialog是否在外部点击时被取消
         */
        fun setCanceledOnTouchOutside(canceled: Boolean): PlainDialogBuilder {
            dialog.setAutoDismiss(canceled)
            return this
        }
    }

    /**
     * 图标提示框的构造器
     */
    class IconDialogBuilder(context: Context) {

        /**
         * Wraps IconContentBuilder and sets the icon through setIcon. ListDialogBuilder and
         * ImageDialogBuilder wrap IconBuilder instead.
         */
        private val dialog = IconContentBuilder(context)

        /**
         * The vertical orientation is fixed here and no setter changes it. Cancelability starts
         * false, and this builder exposes no setter to change it.
         */
        init {
            dialog.setOrientation(LinearLayout.VERTICAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): IconDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置显示的图标
         */
        fun setIcon(imageDrawable: Drawable): IconDialogBuilder {
            // Takes a ready Drawable, whereas CenteredDialogBuilder takes a resource id for its
            // icon.
            dialog.setIcon(imageDrawable)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): IconDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 构建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }
    }

    /**
     * 中心弹框
     */
    class CenteredDialogBuilder(context: Context) {

        /**
         * Uses the same wrapped class as TextDialogBuilder, but is set up in init as vertical and
         * cancelable by default, and adds an icon given as a drawable resource id.
         */
        private val dialog = TextContentBuilder(context)

        /**
         * Unlike the other text-based builders here, this dialog starts cancelable, so callers
         * need setCancelable(false) to stop that.
         */
        init {
            dialog.setOrientation(LinearLayout.VERTICAL)
            dialog.setCancelable(true)
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): CenteredDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置底部按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): CenteredDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 构造dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置整个dialog顶部的icon资源id
         */
        fun setIconRes(drawableRes: Int): CenteredDialogBuilder {
            // Takes a drawable resource id rather than a Drawable and forwards it unchanged.
            dialog.setIconRes(drawableRes)
            return this
        }

        /**
         * 设置dialog的标题
         */
        fun setTitle(charSequence: CharSequence): CenteredDialogBuilder {
            dialog.setTitle(charSequence)
            return this
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): CenteredDialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 设置dialog可以在外部点击的时候取消
         */
        fun setCanceledOnTouchOutside(canceled: Boolean): CenteredDialogBuilder {
            dialog.setAutoDismiss(canceled)
            return this
        }
    }

    /**
     * 展示一个二次确认框
     */
    class ConfirmDialogBuilder(context: Context) {

        /**
         * Wraps TextContentBuilder with the same defaults as TextDialogBuilder. It exposes no
         * title or outside-touch setters, so those stay at the wrapped builder's defaults.
         */
        private val dialog = TextContentBuilder(context)

        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): ConfirmDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(canCancel: Boolean): ConfirmDialogBuilder {
            dialog.setCancelable(canCancel)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): ConfirmDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 创建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }
    }

    /**
     * 带icon图标和标题的
     */
    class ListDialogBuilder(context: Context) {

        /**
         * Shares IconBuilder with ImageDialogBuilder. The title and icon go through withTitle and
         * withIcon rather than set-prefixed calls.
         */
        private val dialog = IconBuilder(context)

        /**
         * Full width is not set here, unlike in ImageDialogBuilder's init, so it stays at the
         * wrapped builder's default until setDimBehind is called.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): ListDialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): ListDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): ListDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 创建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置标题
         */
        fun setTitle(charSequence: CharSequence): ListDialogBuilder {
            // Goes to withTitle, the with-prefixed API of IconBuilder, not to setTitle.
            dialog.withTitle(charSequence)
            return this
        }

        /**
         * 设置dialog顶部的图标
         */
        fun setIcon(imageDrawable: Drawable): ListDialogBuilder {
            dialog.withIcon(imageDrawable)
            return this
        }

        /**
         * 设置dialog是否在外部点击时被取消
         */
        fun setCanceledOnTouchOutside(canceled: Boolean): ListDialogBuilder {
            dialog.setAutoDismiss(canceled)
            return this
        }

        /**
         * 当前的dialog是否需要填满内容宽度
         */
        fun setDimBehind(dim: Boolean): ListDialogBuilder {
            // The flag is handed to withFullWidth, the same option that ImageDialogBuilder
            // switches on in its init.
            dialog.withFullWidth(dim)
            return this
        }
    }

    /**
     * 带图片和文字的 dialog
     */
    class ImageDialogBuilder(context: Context) {

        private val dialog = IconBuilder(context)

        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
            // Full width is on by default here, and no setter in this class turns it off.
            dialog.withFullWidth(true)
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): ImageDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置dialog顶部的图片
         */
        fun setImage(imageDrawable: Drawable): ImageDialogBuilder {
            // The drawable goes to withIcon, the same slot that ListDialogBuilder.setIcon fills.
            dialog.withIcon(imageDrawable)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): ImageDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): ImageDialogBuilder {
            // The flag is forwarded to setCancelable, as in the other builders.
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 创建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置标题
         */
        fun setTitle(charSequence: CharSequence): ImageDialogBuilder {
            dialog.withTitle(charSequence)
            return this
        }
    }

    /**
     * 图片按钮内容提供者
     */
    class ImageButtonDialogBuilder(context: Context) {

        /**
         * Wraps ImageContentBuilder. This builder has no message, title or button setters, so the
         * dialog is configured only through the image and its click listener.
         */
        private val dialog = ImageContentBuilder(context)

        /**
         * Cancelable by default, and no setter in this class can change that.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(true)
        }

        /**
         * 创建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置展示的图片
         */
        fun setImage(imageDrawable: Drawable): ImageButtonDialogBuilder {
            dialog.image(imageDrawable)
            return this
        }

        /**
         * 设置图片的点击事件
         */
        fun setImageClickListener(imageClickListener: View.OnClickListener): ImageButtonDialogBuilder {
            dialog.onImageClick(imageClickListener)
            return this
        }
    }

    /**
     * 带输入框的 dialog
     */
    class EditTextDialogBuilder(context: Context) {

        /**
         * Wraps EditTextBuilder from EditTextDialogContent. That is a different class from the
         * EditTextContentBuilder behind InputDialogBuilder, although both expose similar setters.
         */
        private val dialog = EditTextBuilder(context)

        /**
         * Starts cancelable, as InputDialogBuilder does.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(true)
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): EditTextDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置输入框的文本
         */
        fun setText(charSequence: Editable): EditTextDialogBuilder {
            // Accepts an Editable rather than a plain CharSequence for the initial text, and
            // passes it to text() as is.
            dialog.text(charSequence)
            return this
        }

        /**
         * 设置输入框的过滤器
         */
        fun setFilters(inputFilters: Array<InputFilter>): EditTextDialogBuilder {
            // The whole array is handed over in one call, separately from the length setters
            // below.
            dialog.filters(inputFilters)
            return this
        }

        /**
         * 增加输入框的监听
         */
        fun addTextWatcher(textWatcher: TextWatcher): EditTextDialogBuilder {
            dialog.addTextWatcher(textWatcher)
            return this
        }

        /**
         * 增加输入框文本变化的回调
         */
        fun setTextChangeListener(listener: ((CharSequence) -> Unit)?): EditTextDialogBuilder {
            // The callback can be null, and it is passed straight to onTextChanged.
            dialog.onTextChanged(listener)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): EditTextDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 创建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置输入框的提示文本
         */
        fun setHint(charSequence: CharSequence): EditTextDialogBuilder {
            dialog.text(charSequence)
            return this
        }

        /**
         * 处理输入框的输入类型
         */
        fun setInputType(type: Int): EditTextDialogBuilder {
            // The int is forwarded unchanged to inputType, so it should be a value of the kind
            // EditText input types take, such as the InputType constants.
            dialog.inputType(type)
            return this
        }

        /**
         * 允许输入框的最大长度
         */
        fun setMaxLength(max: Int): EditTextDialogBuilder {
            // The limit is forwarded without checks, so zero or negative values reach maxLength
            // unchanged.
            dialog.maxLength(max)
            return this
        }

        /**
         * 允许输入框最小的长度
         */
        fun setMinLength(min: Int): EditTextDialogBuilder {
            dialog.maxLength(min)
            return this
        }
    }

    /**
     * 带图片文字
     */
    class ItemDialogBuilder(context: Context) {

        /**
         * Wraps TextImageBuilder. The title and icon setters below map to its withText and
         * withImage calls.
         */
        private val dialog = TextImageBuilder(context)

        /**
         * Starts non-cancelable; setCancelable below can change that after init has run.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): ItemDialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): ItemDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): ItemDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 新建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置标题
         */
        fun setTitle(charSequence: CharSequence): ItemDialogBuilder {
            // The title text is forwarded through withText of TextImageBuilder.
            dialog.withText(charSequence)
            return this
        }

        /**
         * 设置dialog中的图片
         */
        fun setIcon(imageDrawable: Drawable): ItemDialogBuilder {
            dialog.withImage(imageDrawable)
            return this
        }
    }

    /**
     * 带协议按钮的dialog
     */
    class ButtonsDialogBuilder(context: Context) {

        /**
         * Wraps ProtocolBuilder. Besides the usual message and buttons, it carries the two texts
         * and the listener set through setButtons.
         */
        private val dialog = ProtocolBuilder(context)

        /**
         * Starts horizontal and non-cancelable, like most builders in this class.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): ButtonsDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置按钮文本
         *
         * 可以添加协议
         */
        fun setButtons(first: CharSequence, last: CharSequence, onClickListener: View.OnClickListener): ButtonsDialogBuilder {
            // Both texts and the single listener go to withProtocol in one call, so setting one
            // text also requires passing the other text and the listener.
            dialog.withProtocol(first, last, onClickListener)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): ButtonsDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): ButtonsDialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 新建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置标题
         */
        fun setTitle(charSequence: CharSequence): ButtonsDialogBuilder {
            // The title is forwarded through withContentText of ProtocolBuilder.
            dialog.withContentText(charSequence)
            return this
        }
    }

    /**
     * 内容为view的dialog
     */
    class ContentViewDialogBuilder(context: Context) {

        /**
         * Wraps ViewContentBuilder, which takes a View made by the caller as the dialog body
         * through setContentView.
         */
        private val dialog = ViewContentBuilder(context)

        /**
         * Same defaults as ButtonsDialogBuilder: horizontal and not cancelable.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): ContentViewDialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): ContentViewDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): ContentViewDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 新建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置dialog的内容
         */
        fun setContentView(contentView: View): ContentViewDialogBuilder {
            // The caller's View instance itself is forwarded, not a copy, so later changes to that
            // View act on the same object.
            dialog.setContentView(contentView)
            return this
        }
    }

    /**
     * 带输入框的 dialog
     */
    class InputDialogBuilder(context: Context) {

        /**
         * Wraps EditTextContentBuilder from EditTextContentProvider. Unlike EditTextDialogBuilder,
         * it also has a title setter.
         */
        private val dialog = EditTextContentBuilder(context)

        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(true)
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): InputDialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 设置文本
         */
        fun setMessage(charSequence: CharSequence): InputDialogBuilder {
            dialog.setMessage(charSequence)
            return this
        }

        /**
         * 设置输入框的标题
         */
        fun setTitle(charSequence: CharSequence): InputDialogBuilder {
            dialog.setTitle(charSequence)
            return this
        }

        /**
         * 设置底部的按钮
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig): InputDialogBuilder {
            dialog.addButton(hmuiButton)
            return this
        }

        /**
         * 新建dialog
         */
        fun build(): ContentProviderDialog {
            return dialog.createDialog()
        }

        /**
         * 设置默认的文本
         */
        fun setText(charSequence: Editable): InputDialogBuilder {
            // As in EditTextDialogBuilder.setText, the starting text must be an Editable.
            dialog.text(charSequence)
            return this
        }

        /**
         * 设置输入框的提示语
         */
        fun setHint(charSequence: CharSequence): InputDialogBuilder {
            // The hint goes to setHint of the wrapped builder, separately from the starting text
            // set by setText.
            dialog.setHint(charSequence)
            return this
        }

        /**
         * 设置输入框的输入类型
         */
        fun setInputType(type: Int): InputDialogBuilder {
            dialog.inputType(type)
            return this
        }

        /**
         * 设置输入框支持的最大长度
         */
        fun setMaxLength(max: Int): InputDialogBuilder {
            // The max and min values are forwarded in separate calls without checks, so a min
            // above max reaches the wrapped builder exactly as given.
            dialog.maxLength(max)
            return this
        }

        /**
         * 设置输入框支持的最小长度
         */
        fun setMinLength(min: Int): InputDialogBuilder {
            dialog.minLength(min)
            return this
        }

        /**
         * 设置输入框的过滤器
         */
        fun setFilters(inputFilters: Array<InputFilter>): InputDialogBuilder {
            dialog.filters(inputFilters)
            return this
        }

        /**
         * 设置文本改变的监听
         */
        fun setTextChangeListener(listener: ((CharSequence) -> Unit)?): InputDialogBuilder {
            dialog.onTextChanged(listener)
            return this
        }

        /**
         * 增加多个输入监听
         */
        fun addTextWatcher(textWatcher: TextWatcher): InputDialogBuilder {
            dialog.addTextWatcher(textWatcher)
            return this
        }
    }

    /**
     * web内容的dialog
     */
    class WebDialogBuilder(context: Context) {

        /**
         * Wraps WebViewBuilder. The URL is the only content, and this builder has no message or
         * button setters.
         */
        private val dialog = WebViewBuilder(context)

        /**
         * Starts non-cancelable; setCancelable below is the only way to change that from this
         * builder.
         */
        init {
            dialog.setOrientation(LinearLayout.HORIZONTAL)
            dialog.setCancelable(false)
        }

        /**
         * 设置dialog是否可以被取消
         */
        fun setCancelable(cancelable: Boolean): WebDialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /**
         * 设置Title
         */
        fun setTitle(title: String?): WebDialogBuilder {
            // The nullable string is passed to userAgentSuffix of the wrapped builder.
            dialog.userAgentSuffix(title)
            return this
        }

        /**
         * 设置进度条的颜色
         */
        fun setProgress(progress: Int): WebDialogBuilder {
            // The Int is passed to backgroundColor of the wrapped builder.
            dialog.backgroundColor(progress)
            return this
        }

        /**
         * 设置加载的URL
         */
        fun setUrl(url: String): WebDialogBuilder {
            // The URL string is passed to url() unchanged, and nothing here checks that it is set
            // before build().
            dialog.url(url)
            return this
        }

        /**
         * 新建dialog
         */
        fun build(): ContentProviderDialog {
            // Returns whatever createDialog gives, so the URL has to be set before this call for
            // the wrapped builder to receive it.
            return dialog.createDialog()
        }
    }
}
