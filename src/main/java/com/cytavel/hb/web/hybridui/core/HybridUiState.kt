/*
 * The states carry no data, so any detail about a view must travel separately.
 */
package com.cytavel.hb.web.hybridui.core

/**
 * Life states of a native view inside the page.
 */
enum class HybridUiState {
    Request,
    Created,
    CreateRepeat,
    CreateFailed,
    Release
}
