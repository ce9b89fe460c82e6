// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// a target without a view, loaded at the resource's own size.
package com.bumptech.glideMock.request.target;

import android.graphics.drawable.Drawable;

/**
 * Takes no width or height, unlike Glide 4's CustomTarget, whose second constructor sets a fixed
 * size.
 */
public abstract class CustomTarget<R> implements Target<R> {
    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }
}
