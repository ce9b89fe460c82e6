/*
 * Dialog content whose body is a single EditText, configured from EditTextParams that
 * EditTextBuilder fills. createView casts the shared params to EditTextParams on each read, builds
 * a padded vertical LinearLayout holding the field, and wires up text callbacks and input filters.
 * The title, close icon and button row still come from AbstractDialogContent. The builder switches
 * the button row to horizontal, and build() pairs the params with a new content object inside a
 * ContentProviderDialog.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.EditText
import android.widget.LinearLayout
import com.cytavel.ui.R

/**
 * 内容区域为单个文本输入框的对话框
 */
open class EditTextDialogContent : AbstractDialogContent() {

    /**
     * The field is laid out 41dp high and is also capped at 41dp through maxHeight.
     */
    override fun createView(context: Context): View {
        val dp15 = context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL
        contentView.setPadding(dp15, dp15, dp15, dp15)

        val editText = EditText(context)

        editText.tagView("tag_content_edit_text_view")

        editText.setText(editParams().text)
        editText.hint = editParams().hint
        editParams().inputType?.let {
            editText.inputType = it
        }

        // Only onTextChanged is forwarded, passing the current text to textListener on every edit.
        // The watchers added with withTextWatcher are attached after this one and receive all
        // three callbacks.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                editParams().textListener?.invoke(s)
            }

        })
        for (watcher in editParams().watchers) {
            editText.addTextChangedListener(watcher)
        }
        // With no caller filters, the length-only array is also written back into params, so a
        // later createView on the same params takes the else branch.
        if (editParams().filters == null) {
            editParams().filters = arrayOf(InputFilter.LengthFilter(editParams().maxLength))
            editText.filters = editParams().filters
        } else {
            // 长度限制放在首位，其后是调用方传入的过滤器
            val filters = arrayOfNulls<InputFilter>(editParams().filters!!.size + 1)
            filters[0] = InputFilter.LengthFilter(editParams().maxLength)
            editParams().filters!!.copyInto(filters, 1)
            editText.filters = filters
        }
        // Only the value 1 turns single-line mode on; any other value keeps the EditText default.
        if (editParams().singleLine == 1) {
            editText.isSingleLine = true
        }
        editText.setLines(editText.lineCount)
        editText.setBackgroundResource(R.drawable.hmui_dialog_editext_bg)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
        editText.gravity = Gravity.CENTER_VERTICAL
        editText.setPadding(context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_11dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp))
        editText.maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp)

        contentView.addView(editText, MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp))

        return contentView
    }

    /**
     * Throws ClassCastException if params is not EditTextParams.
     */
    private fun editParams(): EditTextParams {
        return params as EditTextParams
    }

    /**
     * Its init runs after BaseBuilder's, so the horizontal orientation replaces the vertical
     * default.
     */
    open class EditTextBuilder(context: Context) : BaseBuilder(context) {
        init {
            withOrientation(LinearLayout.HORIZONTAL)
        }

        override fun createParams(): AlertParams {
            return EditTextParams()
        }

        private fun editParams(): EditTextParams {
            return params as EditTextParams
        }

        fun withText(charSequence: Editable): EditTextBuilder {
            editParams().text = charSequence
            return this
        }

        /**
         * Wraps the text in a new Editable and stores it through the Editable overload.
         */
        fun withText(charSequence: CharSequence): EditTextBuilder {
            return withText(Editable.Factory.getInstance().newEditable(charSequence))
        }

        fun withHint(charSequence: CharSequence): EditTextBuilder {
            editParams().hint = charSequence
            return this
        }

        fun withInputType(inputType: Int): EditTextBuilder {
            editParams().inputType = inputType
            return this
        }

        fun withSingleLine(singleLine: Int): EditTextBuilder {
            editParams().singleLine = singleLine
            return this
        }

        fun withMaxLength(maxLength: Int): EditTextBuilder {
            editParams().maxLength = maxLength
            return this
        }

        fun withFilters(inputFilters: Array<InputFilter>): EditTextBuilder {
            editParams().filters = inputFilters;
            return this
        }

        fun withTextListener(listener: ((CharSequence) -> Unit)?): EditTextBuilder {
            editParams().textListener = listener
            return this
        }

        fun withTextWatcher(textWatcher: TextWatcher): EditTextBuilder {
            editParams().watchers.add(textWatcher)
            return this
        }

        /**
         * The content receives the same params object, so builder calls made after build() change
         * the object that createView reads.
         */
        override fun build(): ContentProviderDialog {
            val content = EditTextDialogContent()
            content.params = params
            return ContentProviderDialog(context, content)
        }

    }

    /**
     * Extends AlertParams so one object carries both the shared dialog settings and the
     * input-field settings.
     */
    class EditTextParams : AlertParams() {
        var text: Editable? = null
        var hint: CharSequence? = null
        /**
         * Null leaves the EditText's own input type in place.
         */
        var inputType: Int? = null
        var filters: Array<InputFilter>? = null
        var watchers = ArrayList<TextWatcher>()

        var singleLine: Int = 1
        var maxLength: Int = 10

        var textListener: ((CharSequence) -> Unit)? = null
    }

}
