/*
 * Declares a suspending fetch that takes an Int-keyed request function and returns a HiResponse.
 */
package com.cytavel.vehicle.ui.publicreview

import com.cytavel.networking.http.core.HiResponse

interface ReviewPageFetcher {
    suspend fun fetchPage(request: (Int) -> HiResponse<Any?>): HiResponse<Any?>
}
