/*
 * Keeps runtime settings for the web layer, including config, user agent, enabled flag and retry
 * count. Privacy consent is read lazily from SharedPreferences and then cached in memory. The
 * ready flag is atomic and is set once through markReady.
 */
package com.cytavel.hb.web.prefs

import android.content.Context
import com.cytavel.hb.web.HbWebConfig
import java.util.concurrent.atomic.AtomicBoolean

internal class RealmSettings {

    private val ready = AtomicBoolean(false)

    /**
     * Null means the preference has not been read yet.
     */
    private var privacyAgreed: Boolean? = null

    var resource: HbWebConfig? = null

    var userAgent: String? = null

    var enabled: Boolean = false

    var retryCount: Int = 0


    /**
     * The first call reads the stored value (false if absent) and caches it, and later calls
     * return the cache without touching storage.
     */
    fun isPrivacyAgreed(context: Context): Boolean {
        val coPrivacyAgreed = privacyAgreed
        return if (coPrivacyAgreed == null) {
            val newPrivacyAgreed = context.getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE)
                .getBoolean(PrefKeys.privacyAgreeKey, false)
            privacyAgreed = newPrivacyAgreed
            newPrivacyAgreed
        } else {
            coPrivacyAgreed
        }
    }

    fun setPrivacyAgreed(context: Context, agreed: Boolean) {
        // Writes only when the value changes; apply() updates memory at once and persists to disk
        // asynchronously.
        if (agreed != isPrivacyAgreed(context)) {
            privacyAgreed = agreed
            context.getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PrefKeys.privacyAgreeKey, agreed)
                .apply()
        }
    }

    /**
     * Nothing here sets the flag back to false.
     */
    fun markReady() {
        ready.set(true)
    }

    fun isReady(): Boolean {
        return ready.get()
    }

}
