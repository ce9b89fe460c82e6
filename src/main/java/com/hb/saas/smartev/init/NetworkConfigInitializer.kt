package com.hb.saas.smartev.init

import android.app.Application
import com.hb.saas.smartev.helper.ApiEndpoints
import com.hb.saas.smartev.helper.HbWebContainerHelper
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.hb.saas.smartev.init.base.AppInitializer
import com.cytavel.bundlelibrary.util.AppInfo
import com.cytavel.configcenterclient.ClientInfo
import com.cytavel.configcenterclient.ConfigCenterConfig
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.gateway.GatewayManager
import com.cytavel.hb.logoracle.HBLogOracle
import com.cytavel.hb.logoracle.service.InfoProvider
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.HttpClientManager
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import java.util.ArrayList

object NetworkConfigInitializer : AppInitializer {

    /**
     * The log pipeline's features: device state (1), file log (4), activity lifecycle (8) and the
     * log server (16); Flutter APM (2) stays off, as the app hosts no Flutter page.
     */
    private const val LOG_ORACLE_FLAGS = 1 or 4 or 8 or 16

    override fun initialize(app: Application, envTag: String, debug: Boolean) {
        // Every business line's server environment follows the app's environment.
        GatewayManager.getInstance().init(envTag)
        // The log pipeline starts before the clients are built, so the network gatherer that
        // loggingInterceptors() hands them reports to it.
        HBLogOracle.init(LogOracleConfig(app, LogOracleInfoProvider(app), LOG_ORACLE_FLAGS))
        val config = NetworkConfig().apply {
            infoProvider = RequestParamsProvider(app)
            platformId = "YOUR_PLATFORM_ID"
            signEnabled = false
            cacheEnabled = debug
            baseUrl = ApiEndpoints.getBaseUrl()
            serviceName = SharedPrefsHelper.getString(app, "__sysTag")
            interceptors = emptyInterceptors(app)
            networkInterceptors = loggingInterceptors()
        }
        // The factory must be set up before the config center, whose lookups may go through it.
        ServiceFactory.init(app, config, envTag)

        initConfigCenter(app, envTag, debug)
    }

    private fun initConfigCenter(application: Application, envTag: String, debug: Boolean) {
        ConfigCenterManager.initialize(application)
        // Starts the remote fetch of the modules that the app and its SDKs read, from the app's API server.
        ConfigCenterManager.requireInstance().init(ConfigCenterConfig(
            ServiceFactory.create(HttpClientManager.DefaultUrlService()), emptyList(),
            ClientInfo("SaaSSmartEV", "YOUR_PLATFORM_ID", AppInfo.getVersionName(application),
                SharedPrefsHelper.getString(application, "client_id_cache_key"),
                arrayOf("saas_oho", "Platform", "grayRelease", "abTest"), LocationManager.getInstance().lastCityCode,
                null, SharedPrefsHelper.getString(application, "user_guid_cache_key")),
            enabled = debug, configCenterUrl = ServiceFactory.config.baseUrl))
        // Stays null if the config center throws, and the web container then gets no realm config.
        var realmCfg: String? = null
        try {
            val appConfig = ConfigCenterManager.requireInstance().getModuleConfig("saas_oho")
            realmCfg = appConfig.getString("oho_realm_cfg", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The web container is set up only in the main process; other processes stop after the
        // config center.
        if (!HbWebContainerHelper.isMainProcess(application)) return

        HbWebContainerHelper.initHbWebContainer(
            HbWebContainerHelper.HbWebContainerInitConfig(
                envTag, "SaaSSmartEV", "https://ccs-api.example",
                application, debug, realmCfg,
                {
                    // The guid is read on each call, so a later login is seen; a read error gives
                    // an empty string.
                    try {
                        SharedPrefsHelper.getString(application, "user_guid_cache_key")
                    } catch (e: Exception) {
                        ""
                    }
                },
                { LocationManager.getInstance().lastCityCode }
            )
        )
    }

    private fun emptyInterceptors(app: Application): MutableList<okhttp3.Interceptor> {
        return ArrayList()
    }

    private fun loggingInterceptors(): MutableList<okhttp3.Interceptor> {
        val interceptors = mutableListOf<okhttp3.Interceptor>()

        val loggingInterceptor = HBLogOracle.getNetworkInterceptor()
        // With no network interceptor from the log library, an empty list is returned rather than
        // one holding null.
        if (loggingInterceptor == null) return interceptors

        interceptors.add(loggingInterceptor)
        return interceptors
    }

    /**
     * Each getter reads preferences on every call, so updated values reach later requests without
     * rebuilding the config. The networking sends the channel as the request's token and the
     * version as its ticket.
     */
    class RequestParamsProvider(val app: Application) : CommonInfoProvider {
        override fun getName() = SharedPrefsHelper.getString(app, "client_id_cache_key")
        override fun getVersion() = SharedPrefsHelper.getString(app, "user_ticket_cache_key")
        override fun getChannel() = SharedPrefsHelper.getString(app, "user_token_cache_key")
    }

    /**
     * What the log pipeline reads about the app and its user; each value is read on every call,
     * so a later login is seen. Strategy requests go to the app's API server, log batches to the
     * metrics gateway that MetricsInitializer chose.
     */
    class LogOracleInfoProvider(val app: Application) : InfoProvider {
        override val userGuid: String?
            get() = SharedPrefsHelper.getString(app, "user_guid_cache_key")
        override fun url() = ServiceFactory.config.baseUrl
        override fun token(): String? = SharedPrefsHelper.getString(app, "user_token_cache_key").ifEmpty { null }
        override fun application() = "SaaSSmartEV"
        override fun cityCode(): String? = LocationManager.getInstance().lastCityCode
        override fun getAppId(): String? = app.packageName
        override fun getServerUrl(): String? = MetricsInitializer.metricsUrl
    }

}
