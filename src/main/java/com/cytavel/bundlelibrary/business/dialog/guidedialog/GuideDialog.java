/*
 * A LevelDialog whose window, at show time, is set to a stored width, a wrap-content height and
 * centred gravity. Its Builder collects a content view, a screen-width ratio and cancel flags, and
 * create() applies them to a new dialog with the given style; build() uses R.style.guidedialog.
 * show returns without doing anything when the dialog's context is an Activity that is finishing.
 */
package com.cytavel.bundlelibrary.business.dialog.guidedialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.dialog.LevelDialog;
import com.cytavel.publicbundle.util.DensityUtils;

public class GuideDialog extends LevelDialog {

    /**
     * Zero until setWidth is called; Builder.create always sets it from the screen width times
     * dimRatio.
     */
    private int width;


    public GuideDialog(Context context) {
        super(context);
    }

    public GuideDialog(Context context, int theme) {
        super(context, theme);
    }


    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void show() {
        // Avoids showing a dialog on an Activity that is already closing.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        try {
            Window window = getWindow();
            if (window != null) {
                // Zero decor padding lets the content fill the whole width passed to setLayout.
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the window setup threw, since the exception is only printed.
        super.show();
    }

    public static class Builder {

        private Context context;
        private View contentView;
        private GuideDialog dialog;
        /**
         * Fraction of the screen width, not a dim amount; 0.85 on a 1080 px wide screen gives 918
         * px.
         */
        private float dimRatio = 0.85f;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setDimRatio(float ratio) {
            dimRatio = ratio;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }

        public GuideDialog build() {
            return create(R.style.guidedialog);
        }

        public GuideDialog create(int style) {
            dialog = new GuideDialog(context, style);
            // Only size.x is used, as the base for the dialog width.
            Point size = DensityUtils.getScreenSize(context);
            dialog.setWidth((int) (size.x * dimRatio));
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            dialog.setCancelable(cancelable);
            // The flags are copied once here, so changes made to the Builder after create() do not
            // reach the dialog.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(contentView);
            return dialog;
        }

    }



}
