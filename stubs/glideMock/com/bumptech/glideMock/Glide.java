// Stand-in for the renamed Glide 4 entry point (com.bumptech.glideMock.Glide; not served). Requests are handed
// on to the served Glide 3.7.0 (com.bumptech.glide), which fetches, decodes and caches.
package com.bumptech.glideMock;

import android.content.Context;
import android.view.View;

public final class Glide {
    private final com.bumptech.glide.Glide glide;

    private Glide(com.bumptech.glide.Glide glide) {
        this.glide = glide;
    }

    public static Glide get(Context context) {
        return new Glide(com.bumptech.glide.Glide.get(context));
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context, com.bumptech.glide.Glide.with(context));
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }

    /** Main thread only. */
    public void clearMemory() {
        glide.clearMemory();
    }

    /** Background thread only. */
    public void clearDiskCache() {
        glide.clearDiskCache();
    }
}
