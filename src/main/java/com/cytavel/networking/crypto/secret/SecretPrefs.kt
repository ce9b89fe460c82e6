/*
 * Keeps the session key, fingerprint hash, key expiry in seconds and key version in a private
 * SharedPreferences file. Each single-value save method commits on its own. edit() returns a
 * SecretEditor that collects several puts into one commit, which SecretInterceptor uses to store a
 * new key with its metadata. Getters return an empty string or 0 when nothing is stored.
 */
package com.cytavel.networking.crypto.secret

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

internal class SecretPrefs(val context: Context) {
    companion object {
        const val PREFS_NAME = "network_prefs"
        const val KEY_SECRET = "com.cytavel.networking:secret"
        const val KEY_FINGERPRINT_HASH = "com.cytavel.networking:fingerprint_hash"
        const val KEY_SECRET_EXPIRED = "com.cytavel.networking:secret_expired"
        const val KEY_SECRET_VERSION = "com.cytavel.networking:secret_version"
    }

    /**
     * The application context must be an Application, or construction throws on this cast.
     */
    private val app: Application = context.applicationContext as Application
    private val prefs: SharedPreferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Each SecretEditor holds one Editor opened at construction. Puts collect until commit, and an
     * editor that is never committed writes nothing.
     */
    class SecretEditor(prefs: SharedPreferences) {
        private val editor: SharedPreferences.Editor = prefs.edit()

        fun putSecret(secret: String): SecretEditor {
            editor.putString(KEY_SECRET, secret)
            return this
        }

        fun putFingerprintHash(hash: String): SecretEditor {
            editor.putString(KEY_FINGERPRINT_HASH, hash)
            return this
        }

        fun putSecretExpired(timestamp: Long): SecretEditor {
            editor.putLong(KEY_SECRET_EXPIRED, timestamp)
            return this
        }

        fun putSecretVersion(version: String): SecretEditor {
            editor.putString(KEY_SECRET_VERSION, version)
            return this
        }

        fun commit(): Boolean {
            // commit writes synchronously and returns false if storing failed.
            return editor.commit()
        }
    }

    /**
     * 清空数据
     */
    fun clear(): Boolean {
        // This removes every key in the preferences file, not only the four declared here.
        return prefs.edit().clear().commit()
    }

    /**
     * 获取密钥
     */
    fun getSecret(): String {
        // An empty result means no key is cached, which makes SecretInterceptor request a new one.
        return prefs.getString(KEY_SECRET, "") ?: ""
    }

    /**
     * 保存密钥
     */
    fun saveSecret(secret: String): Boolean {
        return prefs.edit().putString(KEY_SECRET, secret).commit()
    }

    /**
     * 保存指纹 hash
     */
    fun saveFingerprintHash(hash: String): Boolean {
        return prefs.edit().putString(KEY_FINGERPRINT_HASH, hash).commit()
    }

    /**
     * 获取指纹 hash
     */
    fun getFingerprintHash(): String {
        return prefs.getString(KEY_FINGERPRINT_HASH, "") ?: ""
    }


    /**
     * 保存密钥过期时间
     */
    fun saveSecretExpired(timestamp: Long): Boolean {
        return prefs.edit().putLong(KEY_SECRET_EXPIRED, timestamp).commit()
    }

    /**
     * 获取密钥过期时间
     */
    fun getSecretExpired(): Long {
        // The default of 0 places the expiry in the past, so a refresh check always passes.
        return prefs.getLong(KEY_SECRET_EXPIRED, 0)
    }

    /**
     * 保存密钥版本
     */
    fun saveSecretVersion(version: String): Boolean {
        return prefs.edit().putString(KEY_SECRET_VERSION, version).commit()
    }

    /**
     * 获取密钥版本
     */
    fun getSecretVersion(): String {
        // When unset, this is an empty string that is still sent as the version in key requests.
        return prefs.getString(KEY_SECRET_VERSION, "") ?: ""
    }

    /**
     * 获取编辑器
     */
    fun edit(): SecretEditor {
        // Each call opens a fresh editor, so puts made through separate calls are committed
        // separately.
        return SecretEditor(prefs)
    }

}
