/*
 * Outcome of a native view update: a success flag plus optional data and message.
 */
package com.cytavel.hb.web.hybridui.core

data class NativeViewUpdateResult(
    val success: Boolean, val data: String? = null,
    val msg: String? = null
)
