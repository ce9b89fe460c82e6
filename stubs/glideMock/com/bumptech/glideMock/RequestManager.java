// Stand-in for the renamed Glide 4 RequestManager (not served): starts request builders that Glide 3 runs.
package com.bumptech.glideMock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glideMock.load.resource.gif.GifDrawable;

import java.io.File;

public final class RequestManager {
    final Context context;
    final com.bumptech.glide.RequestManager manager;

    RequestManager(Context context, com.bumptech.glide.RequestManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<Drawable>(this, RequestBuilder.Kind.DRAWABLE).load(url);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return new RequestBuilder<Drawable>(this, RequestBuilder.Kind.DRAWABLE).load(resourceId);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(this, RequestBuilder.Kind.BITMAP);
    }

    public RequestBuilder<GifDrawable> asGif() {
        return new RequestBuilder<>(this, RequestBuilder.Kind.GIF);
    }

    /** The source data in the disk cache, as a file. */
    public RequestBuilder<File> downloadOnly() {
        return new RequestBuilder<>(this, RequestBuilder.Kind.FILE);
    }
}
