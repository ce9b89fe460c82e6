package com.cytavel.magiccube.v2.loader

import com.cytavel.magiccube.model.contractmodel.StateModel
import com.cytavel.magiccube.util.StringUtils2
import com.cytavel.magiccube.v2.binding2.TemplateFiller

class PreloadDispatcher:TemplateFiller() {

    /**
     * Each field is filled on its own, so an error in one field does not stop the rest.
     */
    fun preloadAll(preload: List<StateModel>) {
        preload.forEach { item ->
            StringUtils2.runSafely {
                fillTemplate(item.alias)
            }
            StringUtils2.runSafely {
                fillTemplate(item.lottieUrl)
            }
            StringUtils2.runSafely {
                fillTemplate(item.interruptText)
            }
            StringUtils2.runSafely {
                fillTemplate(item.blockText)
            }
        }
    }
}
