package com.cytavel.bundlelibrary.share.base.model.entity

/**
 * A page's share that opens the channel sheet at once (shareParty channel types) or, with tapType 1 to 6, goes
 * straight to one channel; shareUrl and qrShareBg make the QR poster.
 */
class DirectSharePro(
    var page: String? = null,
    var tapType: Int = 0,
    var shareUrl: String? = null,
    var qrShareBg: String? = null,
    var shareParty: ArrayList<Int>? = null,
    var ubtData: ShareUBTInfo? = null
) : SharePro()
