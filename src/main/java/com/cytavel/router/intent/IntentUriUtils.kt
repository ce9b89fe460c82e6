package com.cytavel.router.intent

import android.content.Intent

/**
 * Reads query parameters from the data Uri of an Intent.
 */
object IntentUriUtils {

    @JvmStatic
    fun getQueryParameter(intent: Intent, key: String): String? {
        // Returns null when the Intent has no data Uri or the key is absent.
        return intent.data?.getQueryParameter(key)
    }

    @JvmStatic
    fun getBooleanQueryParameter(intent: Intent, key: String, def: Boolean = false): Boolean {
        // Falls back to def when the Intent has no data Uri.
        return intent.data?.getBooleanQueryParameter(key, def) ?: def
    }
}
