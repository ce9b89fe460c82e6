/*
 * Styles the status bar through ImmersionBar from an optional Bundle. A color of 0 makes the bar
 * transparent with content drawn under it, any other color tints the bar with content fitted below
 * it, and a null Bundle gets the default gray without dark font. resetStatusBar destroys the
 * activity's ImmersionBar state.
 */
package com.cytavel.bundlelibrary.web.image;

import android.app.Activity;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.cytavel.bundlelibrary.R;

public class StatusBarHelper {

    public static void applyStatusBar(Bundle statusBarBundle, Activity activity) {
        if (statusBarBundle != null) {
            // The missing-key default is a color resource id and the value is handed to
            // statusBarColor, so the Bundle is expected to hold a resource id rather than a
            // resolved color.
            int statusBarColor = statusBarBundle.getInt("statusBarColor", R.color.default_gray_status_bar_color);
            boolean statusBarDarkFont = statusBarBundle.getBoolean("statusBarDarkFont", false);
            ImmersionBar statusBarConfig = ImmersionBar.with(activity).keyboardEnable(true);
            if (statusBarColor == 0) {
                statusBarConfig.transparentStatusBar().fitsSystemWindows(false);
            } else {
                statusBarConfig.fitsSystemWindows(true).statusBarColor(statusBarColor).statusBarDarkFont(statusBarDarkFont);
            }
            statusBarConfig.init();
        } else {
            applyDefaultStatusBar(activity);
        }
    }

    public static void applyDefaultStatusBar(Activity activity) {
        ImmersionBar.with(activity).fitsSystemWindows(true)
                .statusBarColor(R.color.default_gray_status_bar_color).statusBarDarkFont(false).keyboardEnable(true)
                .init();
    }

    public static void resetStatusBar(Activity activity) {
        ImmersionBar.with(activity).destroy();
    }
}
