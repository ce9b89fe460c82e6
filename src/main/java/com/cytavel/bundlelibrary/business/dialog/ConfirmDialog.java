/*
 * Builder collects a title, a message and two optional buttons, and create makes a new
 * ConfirmDialog from them. The builder keeps its settings, so it can create several dialogs alike.
 */
package com.cytavel.bundlelibrary.business.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A title, a message and up to two buttons (positive, negative); each button closes the dialog
 * after its listener has run.
 */
public class ConfirmDialog extends AlertDialog {

    /**
     * Protected, so code outside the package and its subclasses gets dialogs only through Builder.
     */
    protected ConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * create does not show the dialog; the caller must call show on the result.
         */
        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(context);
            // The title is set even when null, unlike the message and the buttons.
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            // A button is added only when its text is non-null, so an empty string still adds a
            // button; its listener may be null.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
