/*
 * Computes a Base64-encoded SHA-256 hash of the app's first signing signature and caches it for
 * later calls. Any failure or missing input yields the "unKnown" placeholder instead of throwing.
 * The cache lives in the object, so every caller in the process shares one value.
 */
package com.cytavel.apm.matrix.crash

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object APMFakeUtils {
    /**
     * Stays null until a real hash is computed, so failed attempts are retried on the next call.
     */
    private var signatureHash: String? = null
    private var defaultSignatureHash = "unKnown"

    /**
     * Null or empty input returns the placeholder without hashing. Base64.DEFAULT output may end
     * with a line break, and callers receive it as is.
     */
    private fun sha256(data: ByteArray?): String {
        if (data != null && data.isNotEmpty()) {
            try {
                val digest = MessageDigest.getInstance("sha-256").digest(data)
                return Base64.encodeToString(digest, Base64.DEFAULT)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

        }
        return defaultSignatureHash
    }

    /**
     * A null context, a thrown error or an empty first signature all return the placeholder.
     */
    fun getApkSignature(context: Context?): String {
        context?.let {
            try {
                val packageName = context.packageName
                val signatures =
                    context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                // The package lookup above still runs on each call, and any error it throws skips
                // this cached value.
                signatureHash?.let {
                    return it
                }
                // Only the first entry in the signature array is hashed.
                if (signatures.isNotEmpty() && signatures[0].toByteArray().isNotEmpty()) {
                    val signature = sha256(signatures[0].toByteArray())
                    // A placeholder result is returned without being cached, so the hash can be
                    // computed later.
                    if (signature == defaultSignatureHash) {
                        return defaultSignatureHash
                    }
                    signatureHash = signature
                    return signatureHash!!
                }
            } catch (t: Throwable) {
                //do nothing
            }
        }
        return defaultSignatureHash
    }

}
