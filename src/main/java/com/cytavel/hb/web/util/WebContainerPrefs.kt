/*
 * Wraps one private preferences file so that each edit batch and each string read runs under the
 * same per-instance lock.
 */
package com.cytavel.hb.web.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Web 容器的 SharedPreferences 读写，加锁访问
 */
class WebContainerPrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("hb_web_container_4", Context.MODE_PRIVATE)
    private val lock = Any()
    /**
     * The caller fills the editor inside the lock and apply() then commits all its puts together,
     * so two batches cannot interleave.
     */
    fun editPrefs(action: (SharedPreferences.Editor) -> Unit) {
        synchronized(lock) {
            val editor = prefs.edit()
            action(editor)
            editor.apply()
        }

    }

    fun getString(key: String): String? {
        synchronized(lock) {
            // Returns null when the key is absent.
            return prefs.getString(key, null)
        }
    }
}
