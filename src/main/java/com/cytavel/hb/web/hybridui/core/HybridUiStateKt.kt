/*
 * Maps each hybrid UI state to a UbtScene; Created and CreateRepeat share one scene, and every
 * other state maps to CreateFailed.
 */
package com.cytavel.hb.web.hybridui.core

import com.cytavel.hb.web.ubt.UbtScene

fun HybridUiState.toUbtScene(): UbtScene {
    return when (this) {
        HybridUiState.Request -> UbtScene.RealmHybridViewStateRequest
        HybridUiState.Created,
        HybridUiState.CreateRepeat -> UbtScene.RealmHybridViewStateCreated
        HybridUiState.Release -> UbtScene.RealmHybridViewStateRelease
        else -> UbtScene.RealmHybridViewStateCreateFailed
    }
}
