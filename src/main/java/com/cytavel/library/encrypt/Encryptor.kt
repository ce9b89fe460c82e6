/*
 * Combines request signing with AES/CBC string encryption behind the StringCipher and Signer
 * interfaces. Signing goes to an AssetSigner built from the same AssetManager. encrypt and decrypt
 * take their key material from NativeCrypto, passing flavor 0 when isRelease is true and 1
 * otherwise. Each public method catches exceptions and returns an empty string instead of
 * throwing, so callers must treat an empty result as failure.
 */
package com.cytavel.library.encrypt

import android.content.res.AssetManager
import android.util.Base64
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class Encryptor @JvmOverloads constructor(
    assetManager: AssetManager,
    private val isRelease: Boolean = false
) : StringCipher, Signer {

    private val signer: AssetSigner = AssetSigner(assetManager)

    /**
     * Each call makes a fresh millisecond timestamp and a random UUID nonce, so two calls with the
     * same JSON give different signatures.
     */
    fun buildSignedParams(jsonString: String): Map<String, String> {
        val ts = System.currentTimeMillis()
        val nc = UUID.randomUUID().toString()

        val m = HashMap<String, String>()
        m["chaos"] = "true"
        m["timestamp"] = ts.toString()
        m["nonce"] = nc

        // The signed text joins the JSON, the timestamp and the nonce with no separator, so "{}"
        // with ts 123 and nonce "n" signs "{}123n".
        val ss = sign("$jsonString$ts$nc")
        m["signature"] = ss
        return m
    }

    override fun sign(s: String): String {
        try {
            return signer.sign(s)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    override fun sign(jsonObj: JSONObject): String {
        return sign(jsonObj.toString())
    }

    override fun encrypt(src: String): String {
        try {
            // The native bytes are decoded as UTF-8 and aesEncrypt uses them as both the AES key
            // and the IV. Their byte length must therefore be a valid AES key size and also
            // exactly 16, as the IV requires.
            val bs = NativeCrypto.m("".toByteArray(), if (isRelease) 0 else 1)
            val key = String(bs, Charsets.UTF_8)
            val dec = aesEncrypt(src, key)
            // Base64.DEFAULT inserts line breaks into long output, and decrypt decodes with the
            // same flag.
            return Base64.encodeToString(dec, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    override fun decrypt(enc: String): String {
        try {
            val encByte = Base64.decode(enc, Base64.DEFAULT)
            // For a round trip, NativeCrypto.d must give the same bytes that encrypt got from
            // NativeCrypto.m for the same flavor. Otherwise doFinal throws and decrypt returns an
            // empty string.
            val bs = NativeCrypto.d("".toByteArray(), if (isRelease) 0 else 1)
            val iv = String(bs, Charsets.UTF_8)
            return String(aesDecrypt(encByte, iv), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun aesEncrypt(data: String, key: String): ByteArray {
        try {
            val secretKey = SecretKeySpec(key.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = IvParameterSpec(key.toByteArray())
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)

            return cipher.doFinal(data.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        // Only these two exceptions are caught here; a rejected IV or bad padding propagates to
        // the catch-all in encrypt or decrypt.
        return "".toByteArray()
    }

    private fun aesDecrypt(data: ByteArray, key: String): ByteArray {
        try {
            val secretKey = SecretKeySpec(key.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = IvParameterSpec(key.toByteArray())
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv)

            return cipher.doFinal(data)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return "".toByteArray()
    }
}
