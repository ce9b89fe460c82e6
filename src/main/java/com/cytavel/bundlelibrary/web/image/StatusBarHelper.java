package com.cytavel.bundlelibrary.web.image;

import android.app.Activity;
import android.os.Bundle;

import com.gyf.barlibrary.f;
import com.cytavel.bundlelibrary.R;

public class StatusBarHelper {

    /**
     * With no bundle the default gray status bar is applied instead.
     */
    public static void applyStatusBar(Bundle statusBarBundle, Activity activity) {
        if (statusBarBundle != null) {
            // The default here is a resource id, while a bundle value of 0 selects the other
            // branch below.
            int statusBarColor = statusBarBundle.getInt("statusBarColor", R.color.default_gray_status_bar_color);
            boolean statusBarDarkFont = statusBarBundle.getBoolean("statusBarDarkFont", false);
            f statusBarConfig = f.a(activity).h(true);
            // A color of 0 takes a separate configuration path and skips dark font.
            if (statusBarColor == 0) {
                statusBarConfig.a().e(false);
            } else {
                statusBarConfig.e(true).a(statusBarColor).c(statusBarDarkFont);
            }
            // Nothing takes effect until this final call on the builder.
            statusBarConfig.f();
        } else {
            applyDefaultStatusBar(activity);
        }
    }

    public static void applyDefaultStatusBar(Activity activity) {
        f.a(activity).e(true)
                .a(R.color.default_gray_status_bar_color).c(false).h(true)
                .f();
    }

    public static void resetStatusBar(Activity activity) {
        f.a(activity).g();
    }
}
