/*
 * Performs the background secret refresh over a bare HttpURLConnection. It builds a JSON body with
 * the fingerprint, a refresh flag, the stored version and, when one is valid, the hello token. It
 * signs the plaintext into headers, sends the body encrypted with crypto, and returns the
 * decrypted reply. TokenSecretInterceptor builds one instance and calls fetchSecret from
 * refreshSecret on a background thread, then parses and stores what it returns. The two server
 * status signals come back as exceptions; any other failure yields an empty or partial string
 * rather than an exception.
 */
package com.cytavel.networking.crypto.secret

import android.text.TextUtils
import com.cytavel.devicefingerprint.DeviceFingerprint
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.crypto.ErrorCodes
import com.cytavel.networking.crypto.exception.InvalidFingerprintByServerException
import com.cytavel.networking.crypto.exception.UseStaticCryptoException
import com.cytavel.networking.crypto.secret.TokenSecretInterceptor.InstanceAccess.KEY_FINGERPRINT
import com.cytavel.networking.crypto.secret.TokenSecretInterceptor.InstanceAccess.KEY_HELLO_TOKEN
import com.cytavel.networking.crypto.secret.TokenSecretInterceptor.InstanceAccess.KEY_REFRESH
import com.cytavel.networking.crypto.secret.TokenSecretInterceptor.InstanceAccess.KEY_VERSION
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * fingerprint is the string handed in at construction, while the version is read from prefs on
 * every call.
 */
internal class TokenSecretFetcher(val secretUrl: String, val crypto: Encryptor, val fingerprint: String, val prefs: SecretPrefs) {

    @Throws(InvalidFingerprintByServerException::class, UseStaticCryptoException::class)
    fun fetchSecret(): String {
        var res = StringBuilder()
        var conn: HttpURLConnection? = null
        try {
            // When a valid token exists, the token also goes in the header, and the token-bearing
            // body below is the one that is signed and sent.
            val url = URL(secretUrl)
            conn = url.openConnection() as HttpURLConnection
            conn!!.requestMethod = "POST"
            // Both limits are 10 s. A timeout is caught below, and the call ends with whatever res
            // holds.
            conn!!.connectTimeout = 10000
            conn!!.readTimeout = 10000
            conn!!.useCaches = false
            conn!!.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn!!.setRequestProperty("Accept", "application/json")
            if (DeviceFingerprint.hasValidToken()) {
                conn!!.setRequestProperty(KEY_HELLO_TOKEN, DeviceFingerprint.token)
            }

            val ori = JSONObject()
                    .put(KEY_FINGERPRINT, fingerprint)
                    .put(KEY_REFRESH, true)
                    .put(KEY_VERSION, prefs.getSecretVersion())
                    .toString()

            var orizd = ori
            if (DeviceFingerprint.hasValidToken()) {
                // With a token the body reads like
                // {"fingerprint":…,"hello_token":…,"refresh":true,"key-version":…}; without one,
                // ori is sent instead.
                orizd = JSONObject()
                        .put(KEY_FINGERPRINT, fingerprint)
                        .put(KEY_HELLO_TOKEN, DeviceFingerprint.token)
                        .put(KEY_REFRESH, true)
                        .put(KEY_VERSION, prefs.getSecretVersion())
                        .toString()
            }

            // The signature headers are computed over the plaintext body, while the body itself
            // goes out encrypted.
            val signMap = crypto.buildSignedParams(orizd)
            // All headers must be set here, before the output stream is opened, because
            // HttpURLConnection rejects request properties once it is connected.
            val signIte = signMap.iterator()
            while (signIte.hasNext()) {
                val en = signIte.next()
                conn!!.setRequestProperty(en.key, en.value)
            }

            // writeBytes keeps only the low byte of each char of the encrypted text.
            val dos = DataOutputStream(conn!!.outputStream)
            dos.writeBytes(crypto.encrypt(orizd))
            dos.flush()
            dos.close()

            // Both status checks come before reading inputStream, which would throw on an error
            // status.
            if (conn!!.responseCode == ErrorCodes.CODE_INVALID_FINGERPRINT) {//设备指纹失效
                throw InvalidFingerprintByServerException("invalid fingerprint by server")
            }

            if (conn!!.responseCode == ErrorCodes.CODE_USE_STATIC_CRYPTO) {//静态加解密被触发
                throw UseStaticCryptoException("use static crypto by server")
            }

            val reader = BufferedReader(InputStreamReader(conn!!.inputStream))
            var line: String?
            while (true) {
                line = reader.readLine()
                if (line == null) {
                    reader.close()
                    break
                }
                res.append(line)
                // Each line ends with '\r', so "abc" becomes "abc\r" before it is decrypted.
                res.append('\r')
            }
        } catch (e: Throwable) {
            // Catching Throwable also covers Errors. The two signals are rethrown as fresh
            // exceptions with the same type and message, so the trace printed here is the only
            // record of where they arose.
            e.printStackTrace()
            // Only the two server signals escape. Every other failure is swallowed, leaving res
            // empty or partial.
            if (e is InvalidFingerprintByServerException) {
                throw InvalidFingerprintByServerException("invalid fingerprint by server")
            }
            if (e is UseStaticCryptoException) {
                throw UseStaticCryptoException("use static crypto by server")
            }
        } finally {
            // Runs on success and failure alike, including after a rethrow.
            conn?.disconnect()
        }

        try {
            // An empty result is returned without decrypting. If decryption throws, the raw text
            // is returned instead, so callers may get undecrypted text.
            if (TextUtils.isEmpty(res)) {
                return res.toString()
            }
            return crypto.decrypt(res.toString())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return res.toString()

    }
}
