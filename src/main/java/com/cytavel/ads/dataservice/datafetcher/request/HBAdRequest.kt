/*
 * The ad request body for one or more slots, tagged with the fetch action. The vararg slot ids are
 * copied into impIds, and a session id can be bound after construction.
 */
package com.cytavel.ads.dataservice.datafetcher.request

import com.cytavel.ads.base.http.request.BaseRequest
import com.cytavel.networking.http.core.ActionValue

/**
 * Asks the ad server for the ad sources of the slots [impIds]; [ext] carries each slot's extra data,
 * keyed by slot id.
 */
@ActionValue("adx.ssp.ads")
class HBAdRequest(val ext: Map<String, Any>?, vararg ids: String) : BaseRequest() {
    /**
     * Copies the vararg ids into a new list. With no ids the list is empty.
     */
    val impIds: ArrayList<String> = arrayListOf(*ids)
    var sessionId: String? = null

    fun bindSessionId(sessionId: String?) {
        this.sessionId = sessionId
    }
}
