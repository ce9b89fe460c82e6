/*
 * Keys for cached user and client values; SaaSEVApp reads the guid key's value as APM's user id.
 */
package com.hb.saas.smartev.constant

object CacheKeys {
    const val tokenCacheKey = "user_token_cache_key"
    const val ticketCacheKey = "user_ticket_cache_key"
    const val mobileCacheKey = "user_mobile_cache_key"
    const val guidCacheKey =  "user_guid_cache_key"
    const val newIdCacheKey = "user_new_id_cache_key"
    const val clientIdCacheKey = "client_id_cache_key"

}
