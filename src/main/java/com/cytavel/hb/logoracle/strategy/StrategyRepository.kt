/*
 * Supplies the log strategy. Each getStrategy call starts an asynchronous request for the remote
 * strategy, then returns the model an earlier response cached in SharedPreferences, or a default.
 * The OkHttp callback parses the reply and stores the model as JSON under one key, so a newly
 * fetched strategy takes effect only on a later call. A missing application, provider or token, or
 * an unparsable url, skips the fetch silently.
 */
package com.cytavel.hb.logoracle.strategy

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.hb.logoracle.HBLogOracle
import com.cytavel.bundlelibrary.util.AppInfo
import com.cytavel.hb.logoracle.service.LogOracleConfig
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

object StrategyRepository {
    private const val PREFERENCES_NAME = "oho_log_oracle_strategy"
    private const val KEY_REMOTE = "remote"

    /**
     * 假设网络获取失败或者没初始化，使用默认配置
     */
    fun getStrategy(config: LogOracleConfig): StrategyModel {
        // enqueue returns at once, so the cached read below never sees this request's result.
        fetchRemoteStrategy(config)

        val cachedModel = loadCachedModel()
        if (cachedModel != null) {
            return cachedModel
        }
        // Used when nothing is cached or the cache cannot be parsed: activeReport 0,
        // logExpirationTime 7 and logType left null.
        val defaultModel = StrategyModel()
        defaultModel.activeReport = 0
        defaultModel.logExpirationTime = 7
        return defaultModel
    }

    private fun fetchRemoteStrategy(config: LogOracleConfig) {
        val application = HBLogOracle.getApplication() ?: return
        val versionName = AppInfo.getVersionName(application)
        val infoProvider = config.infoProvider ?: return
        val baseURL = infoProvider.url()
        val token = infoProvider.token() ?: return
        val applicationName = infoProvider.application()
        // Only the exact value "bos" becomes "BOS"; every other name passes through unchanged.
        val urlApplication = if (applicationName == "bos") {
            "BOS"
        } else {
            applicationName
        }
        // A new client is built for every fetch, with 10-second write, read and connect timeouts.
        val okClient = OkHttpClient.Builder()
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()

        // No fetch happens if the provider's url cannot be parsed.
        val url = (HttpUrl.parse(baseURL) ?: return).newBuilder()
            .addQueryParameter("action", "mobile.frontLogStrategy")
            .addQueryParameter("citycode", infoProvider.cityCode())
            .addQueryParameter("systemcode", "62")
            .addQueryParameter("effectiveVersion", versionName)
            .addQueryParameter("application", urlApplication)
            .addQueryParameter("token", token)
            .build()

        val request = okhttp3.Request.Builder()
            .url(url).get().build()
        okClient.newCall(request).enqueue(StrategyResponseCallback())
    }

    private fun loadCachedModel(): StrategyModel? {
        val preferences = this.getPreferences()
        val modelStr = preferences?.getString(KEY_REMOTE, null)
        // Parse errors are printed and treated as no cache. Gson returns null for an empty stored
        // string, which also leads to the default.
        if (modelStr != null) {
            try {
                val gson = Gson()
                return gson.fromJson(modelStr, StrategyModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        } else {
            return null
        }
    }

    private fun saveToPreferences(model: StrategyModel) {
        val preferences = this.getPreferences()
        if (preferences != null) {
            preferences.edit()
                ?.putString(KEY_REMOTE, Gson().toJson(model))
                ?.apply()
        }
    }

    private fun getPreferences(): SharedPreferences? {
        // Returns null while HBLogOracle.getApplication() is null, which turns both load and save
        // into no-ops.
        return HBLogOracle.getApplication()?.getSharedPreferences(PREFERENCES_NAME, 0)
    }

    class StrategyResponseCallback : okhttp3.Callback {
        class StrategyResponseType : TypeToken<ServerResp<StrategyModel?>?>()

        override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
            try {
                // The body is read into a string once. A null body gives null from Gson, which
                // leaves the cache untouched.
                val strategyModel: ServerResp<StrategyModel>? = Gson().fromJson(response.body()?.string(), StrategyResponseType().type)
                // A reply is saved only when its code is 0 and its data is non-null, and it
                // replaces any earlier cached strategy.
                if (strategyModel != null && strategyModel.code == 0 && strategyModel.data != null) {
                    val data = strategyModel.data
                    if (data != null) {
                        saveToPreferences(data)
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        /**
         * Network failures are ignored, so the last cached strategy stays in use.
         */
        override fun onFailure(call: okhttp3.Call, e: IOException) {
            // no-op
        }
    }
}
