package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.abtest.ConditionMatcher
import retrofit2.Retrofit

/**
 * enabled sets Logger.enabled when passed to ConfigCenterManager.init.
 */
class ConfigCenterConfig(
        val retrofit: Retrofit,
        val conditionMatchers: List<ConditionMatcher>,
        val clientInfo: ClientInfo,
        val enabled: Boolean = true,
        val configCenterUrl: String
) {



}
