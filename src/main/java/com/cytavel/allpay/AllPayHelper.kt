/*
 * Exposes the configured wxAppId, or an empty string when no config is set.
 */
package com.cytavel.allpay

import com.cytavel.allpay.init.AllPayConfigManager

object AllPayHelper {

    @JvmStatic
    val configValue: String
        get() = AllPayConfigManager.config?.wxAppId ?: ""
}
