/*
 * Finds a channel's query configuration by its code in the map supplied by the configured channel
 * provider, returning null when the config, runtime or provider is absent.
 */
package com.cytavel.allpay.utils

import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.init.entity.ChannelQueryConfig

object ChannelConfigLookup {

    fun findChannelConfig(channelCode: String?): ChannelQueryConfig? {
        val configs = AllPayConfigManager.config?.runtime?.channelConfigProvider?.getChannelQueryConfigs() ?: return null
        return configs[channelCode]
    }
}
