/*
 * Stores a debug base url in private shared preferences, gated on HbWebFacade.isOfflineEnabled().
 * While that flag is off, getDebugUrl returns the provider's serverGateway, or an empty string
 * when there is no provider, and setDebugUrl does nothing.
 */
package com.cytavel.hb.web.util

import android.content.Context
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.WebContainerConfig.WebInfoProvider

class DebugRealmConfig {
    companion object DebugUrlAccessor {
        private const val PREFS_NAME = "debug_realm_v3"
        private const val KEY_DEBUG_URL = "debugUrl"

        fun getDebugUrl(context: Context, infoProvider: WebInfoProvider?): String {
            val defaultDebugUrl = infoProvider?.serverGateway ?: ""
            if (!HbWebFacade.isOfflineEnabled()) {
                return defaultDebugUrl
            }
            // A stored url wins over the gateway default, and the elvis covers a null result from
            // getString.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_DEBUG_URL, defaultDebugUrl) ?: defaultDebugUrl
        }

        fun setDebugUrl(context: Context, url: String) {
            if (!HbWebFacade.isOfflineEnabled()) {
                return
            }
            // commit() writes synchronously, so a getDebugUrl call right after sees the new value.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_DEBUG_URL, url)
                .commit()
        }
    }
}
