/*
 * Tells how a parsed template length is to be measured.
 */
package com.cytavel.magiccube.model

/** The unit of a template length: pixels (rpx, px and plain numbers are converted to pixels) or percent. */
enum class MagicUnit {
    PIXEL,
    PERCENT,
    AUTO,
    UNDEFINED
}
