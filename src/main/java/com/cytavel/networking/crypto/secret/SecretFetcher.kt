/*
 * Sends a blocking POST to the secret endpoint asking for a refreshed key and returns the server's
 * reply as decrypted text. The JSON body carries the fingerprint, a refresh flag and the key
 * version stored in SecretPrefs. The Encryptor signs it into headers and then encrypts it before
 * it is written. Two status codes from ErrorCodes become dedicated exceptions, and every other
 * failure yields an empty string. The call blocks on network I/O, so SecretInterceptor runs it
 * from AsyncTask.
 */
package com.cytavel.networking.crypto.secret

import android.text.TextUtils
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.crypto.ErrorCodes
import com.cytavel.networking.crypto.exception.InvalidFingerprintByServerException
import com.cytavel.networking.crypto.exception.UseStaticCryptoException
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal class SecretFetcher(
    val secretUrl: String,
    val crypto: Encryptor,
    val fingerprint: String,
    val prefs: SecretPrefs) {

    @Throws(InvalidFingerprintByServerException::class, UseStaticCryptoException::class)
    fun requestSecret(): String {
        var con: HttpURLConnection? = null
        val result = StringBuilder()
        try {
            // 创建URL对象
            val url = URL(secretUrl)
            // 获取HTTP连接
            con = url.openConnection() as HttpURLConnection
            // 设置请求方式
            con!!.requestMethod = "POST"
            // 设置连接超时
            con.connectTimeout = 10000
            // 设置读取超时
            con.readTimeout = 10000
            // 设置不使用缓存
            con.useCaches = false
            // 设置头部信息
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            con.setRequestProperty("Accept", "application/json")

            var params = JSONObject().put(SecretInterceptor.KEY_FINGERPRINT, fingerprint)
                .put(SecretInterceptor.KEY_REFRESH, true)
                .put(SecretInterceptor.KEY_VERSION, prefs.getSecretVersion())
                .toString()

            // Signing happens over the plaintext JSON before params is replaced with its encrypted
            // form, so these two steps must stay in this order.
            val headers = crypto.buildSignedParams(params)
            headers.forEach { (key, value) -> con.setRequestProperty(key, value) }

            val outputStream = con.getOutputStream()
            val dos = DataOutputStream(outputStream)
            params = crypto.encrypt(params)
            // writeBytes keeps only the low eight bits of each char, so the encrypted text must
            // consist of single-byte characters to reach the server intact.
            dos.writeBytes(params)

            dos.flush()
            dos.close()

            // 请求完成
            val code = con.responseCode
            // The status is checked before the body is read, because getInputStream throws for
            // error statuses and the special codes would otherwise be lost in the generic catch.
            if (code == ErrorCodes.CODE_INVALID_FINGERPRINT) {
                throw InvalidFingerprintByServerException("invalid fingerprint by server")
            } else if (code == ErrorCodes.CODE_USE_STATIC_CRYPTO) {
                throw UseStaticCryptoException("use static crypto by server")
            }

            // 读取响应
            val `is` = con.getInputStream()
            val reader = BufferedReader(InputStreamReader(`is`))
            var line: String?
            while ((reader.readLine().also { line = it }) != null) {
                // Lines are joined with '\r', so the text ends with a trailing '\r' and the
                // server's line breaks become '\r'.
                result.append(line).append('\r')
            }
            reader.close()
        } catch (t: Throwable) {
            t.printStackTrace()
            // Only the two special exceptions leave this method. IO errors, timeouts and other
            // failures fall through with whatever was read so far, usually nothing.
            if (t is InvalidFingerprintByServerException) {
                throw InvalidFingerprintByServerException("invalid fingerprint by server")
            } else if (t is UseStaticCryptoException) {
                throw UseStaticCryptoException("use static crypto by server")
            }
        } finally {
            // The connection is released on every path, including the rethrows above.
            con?.disconnect()
        }

        var res = result.toString()
        // Decryption is tried only on non-empty text. If it fails, the raw text is returned
        // unchanged, and the JSON parsing in SecretInterceptor then decides whether it is usable.
        if (!TextUtils.isEmpty(result)) {
            res = try {
                crypto.decrypt(result.toString())
            } catch (t: Throwable) {
                t.printStackTrace()
                result.toString()
            }
        }
        return res
    }
}
