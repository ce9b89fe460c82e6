/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. encrypt turns UTF-8 text
 * into Base64 without line breaks, and decrypt reverses that. Both methods build the key and the
 * IV from the same password bytes, so a value only round-trips when both sides use the same
 * password.
 */
package com.cytavel.networking.crypto.secret

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class AesCipher {

    companion object {
        /**
         * AES 加密
         *
         * @param content 明文
         * @param password 秘钥
         * @return 秘文
         */
        fun encrypt(content: String, password: String): String {
            return try {
                // The password bytes serve directly as the key and as the IV. AES-CBC needs a
                // 16-byte IV, so only a 16-byte password gets past init; any other length makes
                // the method return an empty string.
                val key = SecretKeySpec(password.toByteArray(), "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                val byteContent = content.toByteArray(Charset.forName("utf-8"))
                cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(password.toByteArray()))
                val encryptedData = cipher.doFinal(byteContent)
                Base64.encodeToString(encryptedData, Base64.NO_WRAP)
            } catch (e: Exception) {
                // Every failure is printed and swallowed, so callers never see an exception and
                // must treat an empty result as failure.
                e.printStackTrace()
                ""
            }
        }

        /**
         * AES 解密
         *
         * @param content 密文
         * @param password 秘钥
         * @return 明文
         */
        fun decrypt(content: String, password: String): String {
            return try {
                val key = SecretKeySpec(password.toByteArray(), "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                // Input must be the NO_WRAP Base64 form that encrypt produces; bad Base64, a wrong
                // password or bad padding all end in the catch.
                val byteContent = Base64.decode(content, Base64.NO_WRAP)
                cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(password.toByteArray()))
                String(cipher.doFinal(byteContent), Charset.forName("utf-8"))
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }
}
