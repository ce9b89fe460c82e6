/*
 * Holds an optional channel config provider and a debug flag fixed at true.
 */
package com.cytavel.allpay.init

class AllPayRuntime {

    var channelConfigProvider: ChannelConfigProvider? = null

    companion object {
        const val DEBUG_MODE = true
    }
}
