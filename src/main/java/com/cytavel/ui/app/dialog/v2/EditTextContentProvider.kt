/*
 * Builds on the v2 EditTextDialogContent in two ways. createView puts a message TextView at the
 * top of the parent's column. setupLayout ties the footer buttons' enabled state to the input
 * length. The builder copies its minLength into the content when the dialog is created, and the
 * TextWatcher added in setupLayout checks every later edit against that value.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cytavel.ui.R
import com.cytavel.ui.app.dialog.ContentProviderDialog

/**
 * v2 input dialog: the message above the input field; while the input is shorter than [minLength]
 * the buttons stay disabled.
 */
open class EditTextContentProvider : EditTextDialogContent() {

    /**
     * The default 0 keeps the buttons enabled all the time, since every length is at least 0.
     */
    var minLength = 0

    override fun createView(context: Context): View? {
        // Unchecked cast: the parent's view must be a LinearLayout, and a null from it throws
        // here.
        val column = super.createView(context) as LinearLayout
        alertParams.message?.takeIf { it.isNotEmpty() }?.let {
            val messageView = android.widget.TextView(context)
            bindTag(messageView, "tag_content_text_view")
            messageView.text = it
            messageView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.hmui_config_color_666666))
            // Index 0 places the message above every view the parent column already holds.
            column.addView(messageView, 0)
        }
        return column
    }

    override fun setupLayout(context: Context, rootView: RelativeLayout, header: View?, closeView: View?,
                             contentView: View?, footer: View?) {
        super.setupLayout(context, rootView, header, closeView, contentView, footer)
        // Without a ViewGroup footer or a tagged EditText, the gate is never installed and the
        // buttons keep whatever state they had.
        val buttons = footer as? ViewGroup ?: return
        val editText = findViewByTag<EditText>("tag_content_edit_text_view") ?: return
        // Example with minLength 3: an empty field or two characters disable every footer child,
        // and the third character enables them all.
        val update = { length: Int ->
            for (i in 0 until buttons.childCount) buttons.getChildAt(i).isEnabled = length >= minLength
        }
        // Runs once at the start so that prefilled text sets the first state before any edit.
        update(editText.length())
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // afterTextChanged sees the final text, so a paste or a multi-character delete
                // still gives one correct update; a null Editable counts as length 0.
                update(s?.length ?: 0)
            }
        })
    }

    class EditTextContentBuilder(context: Context) : EditTextBuilder(context) {
        /**
         * The builder's own copy, separate from the content's field of the same name.
         */
        private var minLength = 0

        /** The grey text shown while the field is empty. */
        fun setHint(hint: CharSequence): EditTextContentBuilder {
            text(hint)
            return this
        }

        fun minLength(minLength: Int): EditTextContentBuilder {
            this.minLength = minLength
            return this
        }

        override fun createDialog(): ContentProviderDialog {
            val content = EditTextContentProvider()
            content.alertParams = params
            // Copied as a value at creation, so a later minLength call on the builder does not
            // reach a dialog that was already created.
            content.minLength = minLength
            return ContentProviderDialog(context, content)
        }
    }
}
