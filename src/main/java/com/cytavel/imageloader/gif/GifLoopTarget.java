/*
 * Sets a fixed loop count on animated GIFs as they finish loading into an ImageView, then passes
 * every resource, GIF or not, to the parent drawable target for display.
 */
package com.cytavel.imageloader.gif;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glideMock.request.target.DrawableImageViewTarget;
import com.bumptech.glideMock.request.transition.Transition;
import com.bumptech.glideMock.load.resource.gif.GifDrawable;

public class GifLoopTarget extends DrawableImageViewTarget {

    private int loopCount;

    public GifLoopTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        if (resource instanceof GifDrawable) {
            GifDrawable gifDrawable = ((GifDrawable) resource);
            gifDrawable.setLoopCount(loopCount);
        }
        // The loop count is applied before this call, so it is already set when the parent target
        // shows the drawable.
        super.onResourceReady(resource, transition);
    }

}
