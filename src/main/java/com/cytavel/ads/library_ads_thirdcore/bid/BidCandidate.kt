/*
 * Pairs a slot's load state with the requester that loaded it.
 */
package com.cytavel.ads.library_ads_thirdcore.bid

import com.cytavel.ads.library_ads_base.adapter.base.AdRequester
import com.cytavel.ads.library_ads_base.params.AdLoadState

class BidCandidate : AdLoadState() {
    var callback: AdRequester? = null
}
