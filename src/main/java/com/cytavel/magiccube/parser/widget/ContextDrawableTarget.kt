/*
 * Glide target for the adjust-bounds load made with a non-Activity context: it sets the drawable
 * on the BorderImageView, starts animated drawables so they play, then calls the widget's
 * onAttach.
 */
package com.cytavel.magiccube.parser.widget

import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.cytavel.magiccube.widget.BorderImageView

class ContextDrawableTarget(private val widget: ImageWidget, view: BorderImageView) :
    ImageViewTarget<GlideDrawable>(view) {
    override fun setResource(resource: GlideDrawable?) {
        view.setImageDrawable(resource)
        if (resource != null && resource.isAnimated) {
            resource.start()
        }
        widget.onAttach()
    }
}
