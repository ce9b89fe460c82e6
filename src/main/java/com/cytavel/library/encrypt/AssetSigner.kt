/*
 * Signs strings with HMAC-SHA1 and returns the MAC as lowercase hex. The key bytes come from
 * NativeCrypto.s, which is given the AssetManager, and are decoded as UTF-8 before use. The JSON
 * overload signs the object's toString form.
 */
package com.cytavel.library.encrypt

import android.content.res.AssetManager
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class AssetSigner(
    private val assets: AssetManager
) : Signer {

    override fun sign(s: String): String {
        val bs = NativeCrypto.s("".toByteArray(), assets)
        val k = String(bs, Charsets.UTF_8)
        return toHex(hmacSha1(s, k))
    }

    /**
     * @param byteArray sha1加密后的字节数组
     * @return 16进制字符串
     */
    private fun toHex(byteArray: ByteArray): String {
        val sb = StringBuilder()
        for (b in byteArray) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes 255 and prints
            // "ff".
            val oneByte = b.toInt() and 0xFF
            val hexStr = Integer.toHexString(oneByte)
            // Single hex digits are padded so that every byte gives two chars, e.g. 10 becomes
            // "0a", and a 20-byte SHA1 MAC gives 40 chars.
            if (hexStr.length < 2) {
                sb.append(0)
            }
            sb.append(hexStr)
        }
        return sb.toString()
    }

    private fun hmacSha1(data: String, key: String): ByteArray {
        try {
            // The key and the data are both turned into bytes with toByteArray, which defaults to
            // UTF-8.
            val secretKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(secretKey)
            return mac.doFinal(data.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        // When the algorithm or the key is rejected the MAC is empty, so sign returns an empty
        // string; other exceptions propagate to the caller.
        return "".toByteArray()
    }

    override fun sign(jsonObj: JSONObject): String {
        return sign(jsonObj.toString())
    }
}
