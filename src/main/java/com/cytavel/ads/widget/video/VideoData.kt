/*
 * Serializable video source that is equal to another when both data and extra match, with a lazily
 * cached hash over the same two fields.
 */
package com.cytavel.ads.widget.video

import java.io.Serializable
import java.util.HashMap

class VideoData : Serializable {

    var data: String? = null

    var extra: HashMap<String, String>? = null

    private var hashCode = 0

    override fun hashCode() : Int {
        // Zero means not yet computed, so when both fields are null the result, 31 * 0 + 0 = 0, is
        // recomputed on every call.
        if (hashCode == 0) {
            hashCode = data?.hashCode() ?: 0
            hashCode = 31 * hashCode + (extra?.hashCode() ?: 0)
        }
        return hashCode
    }

    override fun equals(other: Any?): Boolean {
        return other is VideoData && (data == other.data && extra == other.extra)
    }
}
