/*
 * Shared constants for image loading: a sentinel for values that are not set, and the scale modes
 * a request can pick.
 */
package com.cytavel.imageloader.constant

object Config {

    const val  NOT_SET = -1

    enum class SCALE{ FIT_CENTER, CENTER_CROP, CIRCLE_CORP, SQUARE_CROP}

}
