/*
 * Contract for a channel: its name, a pay-status query answering through a Boolean callback,
 * polling limits, and query configs by key, where values may be null.
 */
package com.cytavel.allpay.init

import com.cytavel.allpay.init.entity.ChannelQueryConfig

interface ChannelConfigProvider {

    val channelName: String

    fun queryPayStatus(preCheckOrderId: String, action: (Boolean) -> Unit)

    val pollIntervalMs: Int

    val maxPollCount: Int

    val timeoutSeconds: Int

    val retryLimit: Int

    val isPollingEnabled: Boolean

    fun getChannelQueryConfigs(): Map<String, ChannelQueryConfig?>
}
