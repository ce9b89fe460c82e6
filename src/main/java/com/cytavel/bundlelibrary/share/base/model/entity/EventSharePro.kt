package com.cytavel.bundlelibrary.share.base.model.entity

/**
 * A page's share request for the top-right share menu: where to share (shareParty channel
 * types), what (shareUrl, qrShareBg) and the tracking data of the page.
 */
class EventSharePro(
    var channel: String? = null,
    var shareUrl: String? = null,
    var qrShareBg: String? = null,
    var shareParty: ArrayList<Int>? = null,
    var ubtData: ShareUBTInfo? = null
) : SharePro()
