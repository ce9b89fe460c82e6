/*
 * A mutable holder of optional text fields, an image URL, a link, a bitmap and an integer display
 * type, all null or 0 until set, plus shared string constants.
 */
package com.cytavel.magiccube.v2.config

import android.graphics.Bitmap

class CubeConstants {
    var title: String? = null
    var subtitle: String? = null
    var content: String? = null
    var confirmText: String? = null
    var cancelText: String? = null
    var imageUrl: String? = null
    var linkUrl: String? = null
    var bitmap: Bitmap? = null
    var footerText: String? = null
    var extraInfo: String? = null
    var displayType: Int = 0

    companion object {
        /**
         * MODE_ and KIND_ constants overlap, for example MODE_1 and KIND_1 are both "1", so a
         * value alone does not show which group it belongs to.
         */
        const val MODE_1 = "1"
        const val MODE_2 = "2"
        const val MODE_3 = "3"
        const val KIND_1 = "1"
        const val KIND_2 = "2"
        const val KIND_3 = "3"
        const val KIND_4 = "4"
        const val KIND_5 = "5"
        const val KIND_6 = "6"
    }
}
