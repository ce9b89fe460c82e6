// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// what a request loads into.
package com.bumptech.glideMock.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glideMock.request.transition.Transition;

/**
 * Declares no getSize, setRequest or getRequest, unlike Glide 4's Target, which also is a
 * LifecycleListener.
 */
public interface Target<R> {
    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(R resource, Transition<? super R> transition);

    void onLoadCleared(Drawable placeholder);
}
