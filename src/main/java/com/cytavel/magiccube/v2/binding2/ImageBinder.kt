/*
 * Binds an image model: the base binding runs first, then src, fit and adjust each go through
 * fillTemplate.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.ImageViewModel

class ImageBinder(private val image: ImageViewModel) : ModelBinder(image) {

    override fun applyAll() {
        super.applyAll()

        fillTemplate(image.src)
        fillTemplate(image.fit)
        fillTemplate(image.adjust)
    }

}
