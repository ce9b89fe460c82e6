/*
 * Carries what a page wants shared and turns it into the ckshare ShareInfo that CkShareChannel
 * sends. Subclasses add their own fields, which convertToShareInfo never copies.
 */
package com.cytavel.bundlelibrary.share.base.model.entity

import com.talrelia.ckshare.ShareInfo

/**
 * What a page asks to share to the social channels: title, text, image and link, and the ckshare media type
 * (0 keeps the channel's default type).
 */
open class SharePro(
    var title: String? = null,
    var desc: String? = null,
    var imageUrl: String? = null,
    var linkUrl: String? = null,
    var mediaType: Int = 0
) {
    fun convertToShareInfo(): ShareInfo = ShareInfo().also {
        it.title = title
        it.desc = desc
        // desc fills both text fields and imageUrl fills both image fields, so ShareInfo holds the
        // same value in each pair.
        it.content = desc
        it.imageUrl = imageUrl
        it.shareImageUrl = imageUrl
        it.shareUrl = linkUrl
        // A mediaType of 0 is copied as it is; CkShareChannel then uses its defaultShareType
        // instead.
        it.shareType = mediaType
    }
}
