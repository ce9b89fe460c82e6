/*
 * Glide target used by ImageWidget.loadImageWithTarget. It remembers the url it was made for and
 * applies the drawable only while the view's tagKey tag still equals that url.
 */
package com.cytavel.magiccube.parser.widget

import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.cytavel.magiccube.widget.BorderImageView

class TaggedDrawableTarget(private val widget: ImageWidget, private val url: String?, view: BorderImageView) :
    ImageViewTarget<GlideDrawable>(view) {
    override fun setResource(resource: GlideDrawable?) {
        // view复用，说明当前view对应的url已经发生变化
        if (view.getTag(widget.tagKey) == url) {
            view.setImageDrawable(resource)
            if (resource != null && resource.isAnimated) {
                resource.start()
            }
            widget.onAttach()
        }
    }
}
