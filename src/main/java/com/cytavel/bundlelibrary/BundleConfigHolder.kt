/*
 * Holds one replaceable, process-wide LabelSource whose default returns blank title and
 * description.
 */
package com.cytavel.bundlelibrary

import com.cytavel.bundlelibrary.util.label.LabelSource

object BundleConfigHolder {

    var provider: LabelSource = object : LabelSource {
        override fun getTitle(): String {
            return ""
        }

        override fun getDescription(): String {
            return ""
        }
    }

}
