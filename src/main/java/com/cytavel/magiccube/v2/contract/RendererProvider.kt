/*
 * Supplies an ExtendedRenderer for the given view type.
 */
package com.cytavel.magiccube.v2.contract

interface RendererProvider<View> {
    fun getRenderer(): ExtendedRenderer<View>
}
