/*
 * Contract that the host app implements so the A/B SDK can read the environment tag, app key and
 * version, app name, location and user ids.
 */
package com.cytavel.abtest.core.config

/**
 * What the app tells the A/B SDK about itself, the user and the location.
 */
interface AppInfoProvider {
    fun getEnv(): String
    fun getAppConfig(): AppConfig?
    fun appName(): String?
    val locationInfo: LocationInfo?
    val userInfo: UserInfo?

    interface AppConfig {
        fun getAppKey(): String?
        fun getAppVersion(): String?
    }

    /**
     * Latitude and longitude are plain floats, so a missing location has to come through a null
     * locationInfo.
     */
    class LocationInfo(val adCode: String?, val cityCode: String?, val lat: Float, val lng: Float)

    class UserInfo(val userId: String?, val userNewId: String?)
}
