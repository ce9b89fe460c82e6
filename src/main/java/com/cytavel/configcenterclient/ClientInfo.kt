/*
 * Identifies the calling app, its platform, version, user and city, plus the config modules to
 * request.
 */
package com.cytavel.configcenterclient

data class ClientInfo(
    val appCode: String,
    val platformCode: String,
    val appVersion: String,
    val _uuid: String?,
    val modules: Array<String>,
    val cityCode: String?,
    val ssid: String?,
    val userGuid: String?
)
