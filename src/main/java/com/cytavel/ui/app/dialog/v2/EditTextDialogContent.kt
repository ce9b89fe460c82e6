/*
 * Builds the body of an edit-text dialog. A builder collects settings into an EditTextConfig, and
 * createDialog hands that object to a new EditTextDialogContent as alertParams. createView later
 * reads it through the casting config getter and builds a padded vertical LinearLayout holding one
 * EditText. The text callback, extra watchers, filters and single-line flag are all read from the
 * config when the view is created, so builder calls must come before the dialog builds its view.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.cytavel.ui.R
import com.cytavel.ui.app.dialog.ContentProviderDialog

open class EditTextDialogContent :
    BaseDialogContent() {
    /**
     * Casts alertParams on every read and throws ClassCastException if it is not an
     * EditTextConfig; createDialog avoids that by passing the builder's params, which createParams
     * creates as an EditTextConfig.
     */
    private val config: EditTextConfig
        get() = alertParams as EditTextConfig

    override fun createView(context: Context): View? {
        val rootView = LinearLayout(context)
        rootView.orientation = LinearLayout.VERTICAL
        rootView.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
        )

        //edittext
        val editText = EditText(context).apply {
            bindTag(this, "tag_content_edit_text_view")
            setText(config.text)
            hint = config.hint
            // A null inputType leaves the EditText's default input type untouched.
            config.inputType?.run {
                inputType = this
            }

            // Only onTextChanged forwards anything. It passes the whole current text, not just the
            // changed span, and reads config.onTextChanged on each change, so a null callback is
            // simply skipped.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?,
                                               start: Int,
                                               count: Int,
                                               after: Int) {
                }

                override fun onTextChanged(s: CharSequence,
                                           start: Int,
                                           before: Int,
                                           count: Int) {
                    config.onTextChanged?.invoke(s)
                }
            })

            // Extra watchers are added after the internal one, so the config callback is
            // registered first.
            config.textWatchers.forEach {
                addTextChangedListener(it)
            }

            // the length filter always goes first, followed by any custom filters
            config.filters.apply {
                // With no custom filters, the single-LengthFilter array is also stored back into
                // config.filters.
                if (this == null) {
                    config.filters = arrayOf(
                        InputFilter.LengthFilter(config.maxLength)
                    )
                    filters = config.filters
                } else {
                    // Builds a new array one slot longer and leaves config.filters unchanged. For
                    // example, maxLength 10 with two custom filters gives [LengthFilter(10),
                    // custom0, custom1].
                    filters = Array(
                        this.size + 1
                    ) {
                        if (it == 0) {
                            InputFilter.LengthFilter(config.maxLength)
                        } else {
                            this[it - 1]
                        }
                    }
                }
            }

            //line
            if (config.singleLine == 1) {
                // Only the value 1, which is the default, turns single-line on; any other value
                // leaves the EditText in its default multi-line mode.
                setSingleLine(true)
            }
            setLines(lineCount)
            setBackgroundResource(R.drawable.hmui_dialog_editext_bg)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat()
            )
            gravity = Gravity.CENTER_VERTICAL
            setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_11dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp)
            )
            // Caps the height at the same 41dp the parent assigns below, so growing text cannot
            // enlarge the field.
            maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp)
        }
        rootView.addView(
            editText,
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp)
        )
        return rootView
    }

    /**
     * Settings read by createView. maxLength defaults to 10 characters and singleLine to 1.
     * filters stays null until the builder sets it or createView fills it in.
     */
    class EditTextConfig : AlertParams() {
        var text: Editable? = null
        var hint: CharSequence? = null
        var inputType: Int? = null
        var filters: Array<InputFilter>? = null
        var textWatchers: ArrayList<TextWatcher> = arrayListOf()
        var singleLine: Int = 1
        var maxLength: Int = 10
        var onTextChanged: ((text: CharSequence) -> Unit)? = null
    }

    /**
     * Each setter casts params to EditTextConfig, which holds because createParams returns one,
     * and returns this for chaining. Because Editable is a CharSequence, Kotlin picks the Editable
     * overload of text for an Editable argument and sets the content. A String goes to the
     * CharSequence overload and becomes the hint.
     */
    open class EditTextBuilder(context: Context) : Builder(context) {

        init {
            setOrientation(0)
        }

        override fun createParams(): AlertParams {
            return EditTextConfig()
        }

        /**
         * @param text 输入框提示文案
         */
        fun text(text: CharSequence): EditTextBuilder {
            (params as EditTextConfig).hint = text
            return this
        }

        /**
         * @param text 输入框内容
         */
        fun text(text: Editable): EditTextBuilder {
            (params as EditTextConfig).text = text
            return this
        }

        fun inputType(type: Int): EditTextBuilder {
            (params as EditTextConfig).inputType = type
            return this
        }

        fun singleLine(singleLine: Int): EditTextBuilder {
            (params as EditTextConfig).singleLine = singleLine
            return this
        }

        fun maxLength(maxLength: Int): EditTextBuilder {
            (params as EditTextConfig).maxLength = maxLength
            return this
        }

        fun filters(filters: Array<InputFilter>): EditTextBuilder {
            (params as EditTextConfig).filters = filters
            return this
        }

        fun onTextChanged(onTextChanged: ((text: CharSequence) -> Unit)?): EditTextBuilder {
            (params as EditTextConfig).onTextChanged = onTextChanged
            return this
        }

        fun addTextWatcher(textWatcher: TextWatcher): EditTextBuilder {
            (params as EditTextConfig).textWatchers.add(textWatcher)
            return this
        }

        /**
         * The content shares this builder's params object rather than a copy, so setter calls made
         * before the view is created still change what createView reads.
         */
        override fun createDialog(): ContentProviderDialog {
            val content = EditTextDialogContent()
            content.alertParams = params
            return ContentProviderDialog(
                context,
                contentProvider = content
            )
        }
    }
}
