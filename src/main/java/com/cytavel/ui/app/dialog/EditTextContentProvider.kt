/*
 * Adds a second set of builder method names on top of EditTextDialogContent's builder. Each call
 * passes its argument to the matching inherited method and returns this builder, so calls can be
 * chained.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

/**
 * The input dialog under the builder names that HMUIAlertDialogs.EditDialogBuilder calls; the
 * content is [EditTextDialogContent].
 */
open class EditTextContentProvider : EditTextDialogContent() {

    open class EditTextBuilder(context: Context) : EditTextDialogContent.EditTextBuilder(context) {

        fun withEditableText(text: Editable): EditTextBuilder {
            withText(text)
            return this
        }

        /**
         * The count goes unchanged to the inherited withSingleLine; what that method does with it
         * is decided there.
         */
        fun withMaxLines(maxLines: Int): EditTextBuilder {
            withSingleLine(maxLines)
            return this
        }

        /**
         * A null listener is passed through unchanged.
         */
        fun withTextChangedListener(listener: ((CharSequence?) -> Unit)?): EditTextBuilder {
            withTextListener(listener)
            return this
        }

        fun addTextWatcher(textWatcher: TextWatcher): EditTextBuilder {
            withTextWatcher(textWatcher)
            return this
        }
    }
}
