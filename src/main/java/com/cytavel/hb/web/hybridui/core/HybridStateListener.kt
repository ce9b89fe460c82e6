/*
 * Callback receiving each state change together with its event model.
 */
package com.cytavel.hb.web.hybridui.core

public interface HybridStateListener {
    public fun onStateChanged(state: HybridUiState, model: EventModel)
}
