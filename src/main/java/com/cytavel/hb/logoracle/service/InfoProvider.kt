/*
 * The host app implements this read-only contract; a nullable member may be absent, and
 * AuthHeaderProvider skips a null token or app id.
 */
package com.cytavel.hb.logoracle.service

/**
 * The app's identity and endpoints that the log pipeline reads.
 */
interface InfoProvider {
    val userGuid: String?

    /** Base URL of the strategy service. */
    fun url(): String

    fun token(): String?

    fun application(): String

    fun cityCode(): String?

    fun getAppId(): String?

    /** URL the log server consumer posts to. */
    fun getServerUrl(): String?
}
