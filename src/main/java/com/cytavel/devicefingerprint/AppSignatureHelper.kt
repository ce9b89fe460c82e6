/*
 * Turns the app's first signing certificate into a Base64 SHA-256 digest and keeps it in memory.
 * It returns unKnown when there is no context, no usable signature or any failure on the way.
 */
package com.cytavel.devicefingerprint

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignatureHelper {
    private var cachedSignature : String? = null
    private var defaultSignature = "unKnown"

    /**
     * Returns the Base64 digest, or defaultSignature for a null or empty array or when the digest
     * algorithm is unavailable.
     */
    private fun hashSignature(signature: ByteArray?): String {
        var text = defaultSignature
        if(signature != null && signature.isNotEmpty()){
            try{
                val md = MessageDigest.getInstance("sha-256")
                return Base64.encodeToString(md.digest(signature), Base64.DEFAULT)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }
        return text
    }

    fun getAppSignature(context: Context?): String {
        if(context == null) return defaultSignature
        try {
            val packageName = context.packageName
            val packageManager = context.packageManager
            val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures!!
            // The package lookup above runs on every call, even once a value is cached, so a
            // failing lookup returns defaultSignature and not the cache.
            if(cachedSignature != null) return cachedSignature ?: defaultSignature
            if(signatures.isNotEmpty()) {
                if(signatures[0].toByteArray().isNotEmpty()){
                    val text: String = hashSignature(signatures[0].toByteArray())
                    // A fallback result is not cached, so a later call tries again.
                    if(text == defaultSignature) return defaultSignature
                    cachedSignature = text
                    return cachedSignature ?: defaultSignature
                }
            }
        } catch (e: Throwable) {
        }
        return defaultSignature
    }
}
