/*
 * Binds a progress model: the base binding runs first, then progressColor, maxProgress and
 * progress are filled.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.ProgressViewModel

class ProgressBinder(private val progress: ProgressViewModel) : ModelBinder(progress) {

    override fun applyAll() {
        super.applyAll()

        fillTemplate(progress.progressColor)
        fillTemplate(progress.maxProgress)
        fillTemplate(progress.progress)
    }

}
