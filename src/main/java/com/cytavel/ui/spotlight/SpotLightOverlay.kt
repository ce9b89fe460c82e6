/*
 * Specifies how a spotlight overlay is shown around one target view in a root, or around the
 * RecyclerView item at a position under a parent, reporting the result through onSuccess or
 * onError.
 */
package com.cytavel.ui.spotlight

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface SpotLightOverlay {
    fun show(target: View?, root: ViewGroup?, onSuccess: () -> Unit, onError: (SpotLightError) -> Unit)
    fun showInRecyclerView(recyclerView: RecyclerView?, position: Int, parent: ViewGroup?, onSuccess: () -> Unit, onError: (SpotLightError) -> Unit)
    fun dismiss()
    fun setOnClickContentListener(listener: OnSpotLightClickListener)
    fun setup(spotLightViewConfig: SpotLightViewConfig?)

    /**
     * Both callbacks get the overlay itself, so a handler can dismiss it, along with a position.
     */
    interface OnSpotLightClickListener {
        fun onContentClick(overlay: SpotLightOverlay, position: Int)
        fun onActionClick(overlay: SpotLightOverlay, position: Int)
    }

    companion object {
        const val SHAPE_RECT = 0
        const val SHAPE_CIRCLE = 1
        const val SHAPE_ROUND_RECT = 2
        const val SHAPE_OVAL = 3
    }
}
