/*
 * Keeps the most recent link-opening ad click's URL and type in static volatile fields, so a write
 * on one thread is seen by other threads.
 */
package com.cytavel.ads;

/**
 * The last ad click that opened the app through a link: its URL and its click type.
 */
public final class AdClickRecorder {

    private static volatile String clickUrl;
    private static volatile int clickType;

    private AdClickRecorder() {
    }

    public static void saveClickUrl(String url) {
        clickUrl = url;
    }

    public static void saveClickType(int type) {
        clickType = type;
    }
}
