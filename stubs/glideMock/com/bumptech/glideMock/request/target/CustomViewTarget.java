// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// a target bound to a view, loaded at the view's size.
package com.bumptech.glideMock.request.target;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class CustomViewTarget<T extends View, Z> implements Target<Z> {
    protected final T view;

    public CustomViewTarget(T view) {
        // A null view is kept, unlike Glide 4, which throws NullPointerException for it.
        this.view = view;
    }

    public final T getView() {
        return view;
    }

    protected abstract void onResourceCleared(Drawable placeholder);

    protected void onResourceLoading(Drawable placeholder) {
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
        onResourceLoading(placeholder);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        onResourceCleared(placeholder);
    }
}
