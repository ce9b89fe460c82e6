package com.cytavel.publicbundle.util;

import android.content.Context;

/**
 * Screen size of the display that a Context belongs to, in pixels.
 */
public final class AppHolder {
    private AppHolder() {
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
