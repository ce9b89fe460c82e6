/*
 * Each static helper opens a web page by building a WebRequestBuilder chain from a Context and
 * URL, sets whatever title, single-top, launch flags or style its name implies, then launches it.
 * The helpers share no state except the style constants that openWithStyle reads.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;

/**
 * @deprecated 类已经废弃，请使用 {@link WebRequestBuilder}
 */
@Deprecated
public class WebLauncher {

    /**
     * Style codes for openWithStyle; only STYLE_PRIMARY and STYLE_SECONDARY reach setStyle.
     */
    public static int STYLE_DEFAULT = 0;
    public static int STYLE_PRIMARY = 1;
    public static int STYLE_SECONDARY = 2;


    /**
     * Unlike the other helpers, this one finishes with openHttp instead of open.
     */
    public static void open(Context context, String url) {
        WebRequestBuilder.create(context)
            .setUrl(url)
            .openHttp();
    }

    public static void openWithTitle(Context context, String title, String url) {
        WebRequestBuilder.create(context)
                .setTitle(title)
                .setUrl(url)
                .open();
    }

    public static void openSingleTop(Context context, String url) {
        WebRequestBuilder.create(context)
                .setUrl(url)
                .setSingleTop()
                .open();
    }

    public static void openTitledSingleTop(Context context, String title, String url) {
        WebRequestBuilder.create(context)
                .setTitle(title)
                .setUrl(url)
                .setSingleTop()
                .open();
    }

    public static void openDefault(Context context, String url) {
        WebRequestBuilder.create(context)
                .setUrl(url)
                .open();
    }

    /**
     * Calls setSingleTop before applying the caller's launchFlags, so this helper never skips the
     * single-top setting.
     */
    public static void openWithLaunchFlags(Context context, String url, int launchFlags) {
        WebRequestBuilder.create(context)
                .setUrl(url)
                .setSingleTop()
                .setLaunchFlags(launchFlags)
                .open();
    }

    public static void openWithStyle(Context context, String url, int style) {
        // Any other value, for example 0 or 5, skips setStyle and behaves exactly like
        // openDefault.
        if(style == STYLE_PRIMARY || style == STYLE_SECONDARY){
            WebRequestBuilder.create(context)
                    .setUrl(url)
                    .setStyle(style)
                    .open();
        } else {
            WebRequestBuilder.create(context)
                    .setUrl(url)
                    .open();
        }
    }

}
