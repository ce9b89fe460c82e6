/*
 * Fills the templates for the four StateModel fields that the loaders later read through getValue.
 * Items are handled one after another, with each field in its own runSafely block, in the order
 * alias, lottieUrl, interruptText, blockText.
 */
package com.cytavel.magiccube.v2.loader

import com.cytavel.magiccube.model.contractmodel.StateModel
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.binding2.TemplateFiller

class PreloadDispatcher:TemplateFiller() {

    fun preloadAll(preload: List<StateModel>) {
        preload.forEach { item ->
            runSafely {
                fillTemplate(item.alias)
            }
            runSafely {
                fillTemplate(item.lottieUrl)
            }
            runSafely {
                fillTemplate(item.interruptText)
            }
            runSafely {
                fillTemplate(item.blockText)
            }
        }
    }
}
