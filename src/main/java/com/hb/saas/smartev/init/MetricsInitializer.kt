/*
 * Configures HiUbtManager for the app's environment. initMetrics picks a gateway URL from the
 * environment tag and keeps it in metricsUrl for other code to read. It then makes sure a
 * persistent ssid exists and hands HiUbtManager a config. That config's info provider reads
 * location, client id and user ids again on each getter call.
 */
package com.hb.saas.smartev.init

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.hb.saas.smartev.init.base.AppInitializer
import com.cytavel.hiubt.BaseBasicInfoProvider
import com.cytavel.hiubt.BasicInfoProvider
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.UbtConfigBase
import com.cytavel.mapbundle.LocationManager
import java.util.UUID

object MetricsInitializer : AppInitializer {

    /** The metrics gateway of the app's environment, set by initMetrics. */
    var metricsUrl: String? = null

    override fun initialize(app: Application, envTag: String, debug: Boolean) {
        initMetrics(envTag, app)
    }

    private fun getUserGuid(context: Context) =
        SharedPrefsHelper.getString(context, "user_guid_cache_key", "")

    fun initMetrics(env: String, application: Application) {
        // An unknown tag falls back to the production URL, yet isTestMode below still returns true
        // for it; for example "qa" gets the production gateway in test mode.
        val baseUrl = when (env) {
            "dev" -> "https://dev-apmgw.example/metrics"
            "fat" -> "https://fat-apmgw.example/metrics"
            "uat" -> "https://uat-apmgw.example/metrics"
            "pre" -> "https://pre-apmgw.example/metrics"
            "pro" -> "https://apmgw.example/metrics"
            else -> "https://apmgw.example/metrics"
        }
        metricsUrl = baseUrl
        val appContext = application.applicationContext
        // The ssid is generated once as a UUID with its four dashes removed (32 hex characters)
        // and saved, so the same ssid is reused on later launches.
        var ssid = SharedPrefsHelper.getString(application, "key_ubt_ssid", "")
        if (TextUtils.isEmpty(ssid)) {
            ssid = UUID.randomUUID().toString().replace("-", "")
            SharedPrefsHelper.putString(application, "key_ubt_ssid", ssid)
        }
        // Captured by the provider below, which overwrites it in place.
        var userGuid: String? = getUserGuid(appContext)

        val params = object : BaseBasicInfoProvider(appContext) {
            override fun getAdCode() = LocationManager.getInstance().lastAdCode
            override fun getChannelId() = ""
            override fun getClientId() =
                SharedPrefsHelper.getString(appContext, "client_id_cache_key")

            fun getSource() = ""
            override fun getCityCode() = LocationManager.getInstance().lastCityCode
            override fun getCityName() = LocationManager.getInstance().lastCity
            // Without a known last location, both latitude and longitude report "0".
            override fun getLatitude() =
                LocationManager.getInstance().lastLocation?.latitude?.toString() ?: "0"

            override fun getLongitude() =
                LocationManager.getInstance().lastLocation?.longitude?.toString() ?: "0"

            override fun getSsid() = ssid!!

            // Reloads the user guid while none is cached yet.
            override fun getUserGuid(): String? {
                if (userGuid.isNullOrEmpty()) {
                    // Calls the outer private getUserGuid(Context), not this override. Once a
                    // non-empty guid is found it is kept, and preferences are no longer read.
                    userGuid = getUserGuid(appContext)
                }
                return userGuid
            }

            override fun getUserNewId() =
                SharedPrefsHelper.getLong(application, "user_new_id_cache_key").toString()

            override fun getFingerPrintHash() = ""
        }

        val config = object : UbtConfigBase() {
            override fun getAppId() = baseUrl
            // Test mode is on in every environment except production.
            override fun isTestMode() = env != "pro"
            override fun getBasicInfoProvider(): BasicInfoProvider = params
            override fun getContext() = appContext
        }
        HiUbtManager.init(config)
    }

}
