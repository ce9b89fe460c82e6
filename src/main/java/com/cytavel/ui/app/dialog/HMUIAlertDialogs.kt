/*
 * Wraps a family of content-specific dialog builders behind one fluent setter style, so callers
 * can assemble a ContentProviderDialog without touching each underlying builder. Each nested class
 * owns exactly one underlying builder. Its init block sets orientation and close-button defaults,
 * and every setter forwards to that builder and returns the wrapper through apply so calls can
 * chain. build() ends the chain and returns the finished ContentProviderDialog. Setters act on the
 * same builder in call order, so a later setCancelable replaces the init default. The companion
 * object recovers a dialog from any view whose R.id.hmui_tag_dialog tag holds one.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.cytavel.ui.R

/**
 * Holds no state of its own; it only groups the builder classes and the companion helpers.
 */
class HMUIAlertDialogs {

    companion object {
        /**
         * Reads the tag under R.id.hmui_tag_dialog and casts it to a non-null type, so a view with
         * no such tag, or with another type stored there, makes the call throw rather than return
         * null.
         */
        @JvmStatic
        fun getDialog(view: View): ContentProviderDialog {
            return (view.getTag(R.id.hmui_tag_dialog)) as ContentProviderDialog
        }

        /**
         * Does the same tag lookup and cast as getDialog, then dismisses the result, so it throws
         * on the same views.
         */
        @JvmStatic
        fun dismissDialog(view: View) {
            ((view.getTag(R.id.hmui_tag_dialog)) as ContentProviderDialog).dismiss()
        }
    }



    /**
     * Backed by a text content builder that starts with orientation 0 and no close button.
     */
    class MessageDialogBuilder(
        context: Context
    ) {
        /**
         * This is the single builder that every setter below writes into. Each wrapper instance
         * creates its own, so separate instances never share settings.
         */
        private val dialog: TextContentProvider.TextBuilder =
            TextContentProvider.TextBuilder(context)

        /**
         * The defaults are applied before any setter can run, so they act only as starting values.
         */
        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
        }

        /**
         * The message goes to the builder's withTitle slot, while setTitle below feeds withText.
         */
        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withText(charSequence)
        }

        /**
         * The cancelable flag is passed to withCloseButton. It therefore switches the close
         * button, overriding the false set in init.
         */
        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        /**
         * Touch-outside cancellation is a separate builder option from the close-button flag.
         */
        fun setCanceledOnTouchOutside(flag: Boolean) = apply {
            dialog.withCanceledOnTouchOutside(flag)
        }

        /**
         * Each call hands one ContentConfig to the builder, in the order the calls are made.
         */
        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        /**
         * Because every setter mutated the same builder, the returned dialog reflects all calls
         * made before build.
         */
        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }


    /**
     * Has the same defaults as MessageDialogBuilder but is backed by a text-and-image builder. It
     * adds setImage and has no touch-outside setter.
     */
    class TipDialogBuilder(
        context: Context
    ) {
        private val dialog: TextImageDialogContent.TextImageBuilder =
            TextImageDialogContent.TextImageBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
        }

        /**
         * The mapping matches the other text builders: title text goes to withText and message
         * text to withTitle.
         */
        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withText(charSequence)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setImage(imageDrawable: Drawable) = apply {
            dialog.withImage(imageDrawable)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Uses the same builder type, defaults and setters as MessageDialogBuilder, so identical calls
     * on either configure the builder identically.
     */
    class PlainMessageDialogBuilder(
        context: Context
    ) {
        private val dialog: TextContentProvider.TextBuilder =
            TextContentProvider.TextBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withText(charSequence)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        fun setCanceledOnTouchOutside(flag: Boolean) = apply {
            dialog.withCanceledOnTouchOutside(flag)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Only the message, cancelable flag and buttons can be set here. The withText slot and the
     * touch-outside option are never set through this class.
     */
    class SimpleDialogBuilder(
        context: Context
    ) {
        private val dialog: TextContentProvider.TextBuilder =
            TextContentProvider.TextBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }


    /**
     * Wraps the image, title and text builder with the message builders' defaults and setters,
     * plus setImage.
     */
    class ListDialogBuilder(
        context: Context
    ) {
        private val dialog: ImageTitleTextDialogContent.ImageTitleTextBuilder =
            ImageTitleTextDialogContent.ImageTitleTextBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withText(charSequence)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        fun setImage(imageDrawable: Drawable) = apply {
            dialog.withImage(imageDrawable)
        }

        fun setCanceledOnTouchOutside(flag: Boolean) = apply {
            dialog.withCanceledOnTouchOutside(flag)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Differs from ListDialogBuilder by enabling full width at construction and by offering no
     * touch-outside setter.
     */
    class IconDialogBuilder(
        context: Context
    ) {
        private val dialog: ImageTitleTextDialogContent.ImageTitleTextBuilder =
            ImageTitleTextDialogContent.ImageTitleTextBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
            // Full width is fixed here, and no setter changes it afterwards.
            dialog.withFullWidth(true)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withText(charSequence)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        fun setImage(imageDrawable: Drawable) = apply {
            dialog.withImage(imageDrawable)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Unlike the other text builders, it starts with orientation 1 and the close button on;
     * setCancelable(false) turns the button off.
     */
    class CheckableDialogBuilder(
        context: Context
    ) {
        private val dialog: TextContentProvider.TextBuilder =
            TextContentProvider.TextBuilder(context)

        init {
            dialog.withOrientation(1)
            dialog.withCloseButton(true)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withText(charSequence)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        fun setCanceledOnTouchOutside(flag: Boolean) = apply {
            dialog.withCanceledOnTouchOutside(flag)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Starts with orientation 1 and the close button off. It has no setCancelable, so nothing in
     * this class turns the button on.
     */
    class ImageDialogBuilder(
        context: Context
    ) {
        private val dialog: ImageTitleDialogContent.ImageTitleBuilder =
            ImageTitleDialogContent.ImageTitleBuilder(context)

        init {
            dialog.withOrientation(1)
            dialog.withCloseButton(false)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setImage(imageDrawable: Drawable) = apply {
            dialog.withImage(imageDrawable)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }


        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Accepts only an image and its click listener. There is no setCancelable or addButton, so the
     * close button stays on and no buttons are added through this class.
     */
    class ImageClickDialogBuilder(
        context: Context
    ) {
        private val dialog: ImageContentProvider.ImageBuilder =
            ImageContentProvider.ImageBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(true)
        }

        /**
         * The drawable goes to withImageDrawable on this builder, not to withImage as in the other
         * image-based builders.
         */
        fun setImage(imageDrawable: Drawable) = apply {
            dialog.withImageDrawable(imageDrawable)
        }

        /**
         * The listener is forwarded unchanged to withImageClickListener.
         */
        fun setImageClickListener(imageClickListener: View.OnClickListener) = apply {
            dialog.withImageClickListener(imageClickListener)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Wraps the edit-text dialog content builder, which starts with orientation 0 and the close
     * button on.
     */
    class InputDialogBuilder(
        context: Context
    ) {
        private val dialog: EditTextDialogContent.EditTextBuilder =
            EditTextDialogContent.EditTextBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(true)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        /**
         * setTitle and setText both call withText, one with a CharSequence and one with an
         * Editable. The overload chosen follows from the argument's static type.
         */
        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withText(charSequence)
        }

        fun setText(charSequence: Editable) = apply {
            dialog.withText(charSequence)
        }

        /**
         * The int is handed to withInputType, so the builder treats it as an input type value.
         */
        fun setTextRes(text: Int) = apply {
            dialog.withInputType(text)
        }

        /**
         * The int is passed to withSingleLine.
         */
        fun setHintRes(hint: Int) = apply {
            dialog.withSingleLine(hint)
        }

        fun setMaxLength(maxLength: Int) = apply {
            dialog.withMaxLength(maxLength)
        }

        fun setInputFilters(inputFilters: Array<InputFilter>) = apply {
            dialog.withFilters(inputFilters)
        }

        /**
         * A null listener is accepted and forwarded as null.
         */
        fun setTextChangedListener(listener: ((CharSequence?) -> Unit)?) = apply {
            dialog.withTextListener(listener)
        }

        /**
         * This builder's call is withTextWatcher, whereas EditDialogBuilder's builder exposes
         * addTextWatcher.
         */
        fun addTextWatcher(textWatcher: TextWatcher) = apply {
            dialog.withTextWatcher(textWatcher)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Wraps a different edit-text builder from the one InputDialogBuilder uses. The close button
     * starts on, and setCancelable can change it.
     */
    class EditDialogBuilder(
        context: Context
    ) {
        private val dialog: EditTextContentProvider.EditTextBuilder =
            EditTextContentProvider.EditTextBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(true)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withText(charSequence)
        }

        /**
         * Unlike InputDialogBuilder, this one accepts a hint directly as text.
         */
        fun setHint(charSequence: CharSequence) = apply {
            dialog.withHint(charSequence)
        }

        /**
         * The Editable goes to withEditableText, which is a separate call from the withText used
         * by setTitle.
         */
        fun setText(charSequence: Editable) = apply {
            dialog.withEditableText(charSequence)
        }

        /**
         * The int is handed to withInputType.
         */
        fun setTextRes(text: Int) = apply {
            dialog.withInputType(text)
        }

        /**
         * The int is passed to withMaxLines.
         */
        fun setHintRes(hint: Int) = apply {
            dialog.withMaxLines(hint)
        }

        fun setMaxLength(maxLength: Int) = apply {
            dialog.withMaxLength(maxLength)
        }

        fun setInputFilters(inputFilters: Array<InputFilter>) = apply {
            dialog.withFilters(inputFilters)
        }

        /**
         * Forwarded to withTextChangedListener; a null listener is passed through as null.
         */
        fun setTextChangedListener(listener: ((CharSequence?) -> Unit)?) = apply {
            dialog.withTextChangedListener(listener)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        fun addTextWatcher(textWatcher: TextWatcher) = apply {
            dialog.addTextWatcher(textWatcher)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Wraps the web view builder, which starts with orientation 0 and no close button. No buttons
     * can be added through this class.
     */
    class LinkDialogBuilder(
        context: Context
    ) {
        private val dialog: WebViewDialogContent.WebViewBuilder =
            WebViewDialogContent.WebViewBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
        }

        /**
         * The text, which may be null, is passed to withUserAgentSuffix.
         */
        fun setText(text: String?) = apply {
            dialog.withUserAgentSuffix(text)
        }

        /**
         * The int goes to withBackgroundColor.
         */
        fun setTextRes(text: Int) = apply {
            dialog.withBackgroundColor(text)
        }

        /**
         * The URL is passed on as given, with no checking in this class.
         */
        fun setUrl(url: String) = apply {
            dialog.withUrl(url)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Wraps the text protocol builder, which starts with orientation 0 and no close button.
     */
    class TwoButtonDialogBuilder(
        context: Context
    ) {
        private val dialog: TextProtocolDialogContent.TextProtocolBuilder =
            TextProtocolDialogContent.TextProtocolBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        /**
         * setTitle passes its text to withContent rather than withText.
         */
        fun setTitle(charSequence: CharSequence) = apply {
            dialog.withContent(charSequence)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        /**
         * Both texts and one shared listener go to withProtocol in a single call. This is separate
         * from addButton, so buttons added there are configured independently.
         */
        fun setButtons(
            first: CharSequence,
            last: CharSequence,
            onClickListener: View.OnClickListener
        ) = apply {
            dialog.withProtocol(first, last, onClickListener)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }

    /**
     * Places a caller-supplied view in the dialog alongside an optional message, starting with
     * orientation 0 and no close button.
     */
    class CustomViewDialogBuilder(
        context: Context
    ) {
        private val dialog: CustomViewProvider.CustomViewBuilder =
            CustomViewProvider.CustomViewBuilder(context)

        init {
            dialog.withOrientation(0)
            dialog.withCloseButton(false)
        }

        fun setMessage(charSequence: CharSequence) = apply {
            dialog.withTitle(charSequence)
        }

        fun setCancelable(flag: Boolean) = apply {
            dialog.withCloseButton(flag)
        }

        /**
         * The view is handed unchanged to withCustomView.
         */
        fun setContentView(contentView: View) = apply {
            dialog.withCustomView(contentView)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ContentConfig) = apply {
            dialog.addButton(hmuiButton)
        }

        fun build(): ContentProviderDialog {
            return dialog.build()
        }
    }
}
