/*
 * Builds a fresh header map on every call from the current config, so a changed token shows up in
 * the next upload.
 */
package com.cytavel.hb.logoracle.consumer.cklog

import com.cytavel.hb.logoracle.HBLogOracle

/**
 * The identity headers PostManager adds to each log upload: the app's token and app id from the
 * InfoProvider of the running HBLogOracle; a value the provider does not have is left out.
 */
object AuthHeaderProvider {

    fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        // Without a config or an info provider, the method returns an empty map rather than null.
        val infoProvider = HBLogOracle.getConfig()?.infoProvider ?: return headers
        infoProvider.token()?.let { headers["token"] = it }
        infoProvider.getAppId()?.let { headers["appId"] = it }
        return headers
    }
}
