/*
 * Shows a view in a title-less dialog docked to the bottom of the screen at full width. Both
 * constructors request the no-title feature before any content exists. The window styling is
 * applied each time a view goes in through setContentView(View).
 */
package com.talrelia.ckshare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The panel that holds a share view: a title-less dialog docked to the bottom of the screen,
 * full width, over a dimmed page.
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context);
        init();
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * Called from both constructors because requestWindowFeature must run before any content is
     * added; calling it after setContentView throws.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        // The window changes follow super.setContentView. Only this View overload applies them, so
        // a layout id or a view-plus-params call keeps the theme's default window placement.
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // Only the width is forced; the height keeps whatever the window attributes already
            // held.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }
}
