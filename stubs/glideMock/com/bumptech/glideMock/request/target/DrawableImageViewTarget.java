// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// shows the placeholder, the error or the loaded drawable in an ImageView and starts an animated one.
package com.bumptech.glideMock.request.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glideMock.request.transition.Transition;

public class DrawableImageViewTarget extends CustomViewTarget<ImageView, Drawable> {
    public DrawableImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void onResourceLoading(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // The transition is not run, unlike Glide 4's ImageViewTarget, which lets it animate the
        // change first.
        view.setImageDrawable(resource);
        if (resource instanceof Animatable) ((Animatable) resource).start();
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}
