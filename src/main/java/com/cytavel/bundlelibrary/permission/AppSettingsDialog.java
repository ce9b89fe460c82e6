/*
 * A Builder collects the title, message and button texts, build copies them into an immutable
 * AppSettingsDialog, and showDialog turns them into an AndroidX AlertDialog only when called. The
 * Builder's many aliases, such as setTitleRes, title and setRationale, all end in the four plain
 * CharSequence setters. The int variants resolve their string through the builder's context at
 * once. Click listeners are passed to showDialog rather than stored, so one instance can be shown
 * again with different actions.
 */
package com.cytavel.bundlelibrary.permission;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The guide dialog shown after a permission was denied: a title, the reason the app needs the
 * permission, and a button that leads to the app's settings (the positive listener) or closes
 * the dialog (the negative one). It cannot be cancelled by back or outside touch.
 */
public class AppSettingsDialog {
    private final Context context;
    private final CharSequence title;
    private final CharSequence message;
    private final CharSequence positive;
    private final CharSequence negative;

    /**
     * Fields are copied once, so later Builder calls do not change a dialog that was already
     * built.
     */
    private AppSettingsDialog(Builder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.message = builder.message;
        this.positive = builder.positive;
        this.negative = builder.negative;
    }

    public AlertDialog showDialog(DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        // Each call creates and shows a new AlertDialog; the returned instance lets the caller
        // dismiss it or add more listeners.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setCancelable(false)
                .create();
        // setCancelable(false) already blocks the back key; this call also stops outside touches
        // from closing the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positive;
        private CharSequence negative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            // The string is looked up now, so the builder stores fixed text rather than the
            // resource id.
            return setTitle(context.getString(titleRes));
        }

        public Builder setTitleRes(int titleRes) {
            return setTitle(titleRes);
        }

        public Builder title(CharSequence title) {
            return setTitle(title);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setRationale(CharSequence rationale) {
            return setMessage(rationale);
        }

        public Builder message(CharSequence message) {
            return setMessage(message);
        }

        public Builder setPositiveButton(CharSequence text) {
            this.positive = text;
            return this;
        }

        public Builder setPositiveButton(int textRes) {
            return setPositiveButton(context.getString(textRes));
        }

        public Builder setPositiveButtonRes(int textRes) {
            return setPositiveButton(textRes);
        }

        public Builder positive(CharSequence text) {
            return setPositiveButton(text);
        }

        public Builder setNegativeButton(CharSequence text) {
            this.negative = text;
            return this;
        }

        public Builder setNegativeButton(int textRes) {
            return setNegativeButton(context.getString(textRes));
        }

        public Builder setNegativeButtonRes(int textRes) {
            return setNegativeButton(textRes);
        }

        public Builder negative(CharSequence text) {
            return setNegativeButton(text);
        }

        /**
         * Texts that were never set stay null; build requires none of them.
         */
        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
