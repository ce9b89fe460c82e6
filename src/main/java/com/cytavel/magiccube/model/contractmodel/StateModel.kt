/*
 * Describes a state by a type string, which is "default" unless set, with optional image, lottie,
 * interrupt, block and alias texts.
 */
package com.cytavel.magiccube.model.contractmodel

class StateModel {

    companion object StateModelCompanion{
        const val IMAGE_TYPE = "img"
        const val LOTTIE_TYPE = "lottie"
        const val INTERRUPT_TYPE = "interrupt"
        const val BLOCK_TYPE = "block"
        const val DEFAULT_TYPE = "default"
    }

    var imageUrl: String? = null
    var lottieUrl: String? = null
    var interruptText: String? = null
    var blockText: String? = null
    var alias: String? = null //别名
    /**
     * Computed from type on each read, so it follows later changes to type.
     */
    val isInterrupt: Boolean
        get() = type == INTERRUPT_TYPE

    var type: String = DEFAULT_TYPE
}
