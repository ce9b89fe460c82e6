/*
 * Glide target for the adjust-bounds load with an Activity context: it sets the loaded drawable on
 * the BorderImageView, starts it if animated so GIFs play, then calls the widget's onAttach.
 */
package com.cytavel.magiccube.parser.widget

import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.cytavel.magiccube.widget.BorderImageView

class ActivityDrawableTarget(private val widget: ImageWidget, view: BorderImageView) :
    ImageViewTarget<GlideDrawable>(view) {
    override fun setResource(resource: GlideDrawable?) {
        view.setImageDrawable(resource)
        if (resource != null && resource.isAnimated) {
            resource.start()
        }
        widget.onAttach()
    }
}
