/*
 * Obtains the shared secret that encrypts API traffic and applies it to requests and replies.
 * intercept returns the stored secret decrypted with crypto. When none is stored, it posts a
 * signed, encrypted fingerprint body through the OkHttp chain, stores the new secret encrypted in
 * SecretPrefs with its hash, expiry and version, and returns the plaintext. signRequest and
 * decryptResponse use that secret to AES-encrypt outgoing bodies and AES-decrypt replies.
 * refreshSecretIfNeeded runs TokenSecretFetcher in the background as expiry nears, and clearSecret
 * forces the next intercept to fetch.
 */
package com.cytavel.networking.crypto.secret

import android.app.Application
import android.os.AsyncTask
import android.text.TextUtils
import com.cytavel.devicefingerprint.DeviceFingerprint
import com.cytavel.devicefingerprint.FingerprintProvider
import com.cytavel.devicefingerprint.entity.Fingerprint
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.crypto.ErrorCodes
import com.cytavel.networking.crypto.exception.InvalidFingerprintByServerException
import com.cytavel.networking.crypto.exception.InvalidFingerprintException
import com.cytavel.networking.crypto.exception.InvalidSecretException
import com.cytavel.networking.crypto.exception.UseStaticCryptoException
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

internal class TokenSecretInterceptor(context: Application, secretUrl: String, crypto: Encryptor) {

    /**
     * baseUrl is the secret endpoint that intercept posts to, the same URL the fetcher uses.
     */
    private val baseUrl = secretUrl
    private val crypto = crypto

    init {
        // Initializers run in declaration order, so instance is published before prefs,
        // fingerprint and secretFetcher are assigned.
        InstanceAccess.instance = this
    }

    val prefs: SecretPrefs = SecretPrefs(context)
    /**
     * Read once at construction. secretFetcher keeps the string it got here even if this property
     * is later reassigned.
     */
    var fingerprint: Fingerprint = FingerprintProvider.getFingerprint(context)

    var secretFetcher = TokenSecretFetcher(secretUrl, crypto, fingerprint.fingerprint, prefs)

    /**
     * Set only by refreshSecret in this class, from its background thread. The synchronized
     * accessors make the write visible to readers on other threads.
     */
    @get:Synchronized
    @set:Synchronized
    var fingerprintInvalid = false

    @get:Synchronized
    @set:Synchronized
    var staticCryptoForced = false

    /**
     * The KEY_* values name JSON fields. KEY_FINGERPRINT_HASH, KEY_VERSION and KEY_HELLO_TOKEN
     * also serve as HTTP header names.
     */
    companion object InstanceAccess {
        const val KEY_CODE = "code"
        const val KEY_MSG = "msg"
        const val KEY_DATA = "data"
        const val KEY_SECRET = "key"
        const val KEY_VERSION = "key-version"
        const val KEY_FINGERPRINT_HASH = "fingerprint-hash"
        const val KEY_HELLO_TOKEN = "hello_token"
        const val KEY_FINGERPRINT = "fingerprint"
        const val KEY_EXPIRED = "expired"
        const val KEY_REFRESH = "refresh"

        /**
         * 12 * 60 * 60 = 43,200 seconds.
         */
        const val REFRESH_WINDOW_SECONDS = 12 * 60 * 60

        const val SECRET_DEV_NAME = "secretdev"

        val JSON_MEDIA_TYPE: MediaType = MediaType.get("application/json; charset=UTF-8")

        /**
         * Holds the most recently constructed interceptor; building another one replaces it.
         */
        var instance: TokenSecretInterceptor? = null
    }

    /**
     * The chain's own request is never forwarded. chain.proceed sends the secret request in its
     * place through the rest of the chain, and the plaintext secret is returned.
     */
    @Throws(InvalidFingerprintException::class, InvalidSecretException::class, InvalidFingerprintByServerException::class, UseStaticCryptoException::class, IOException::class)
    fun intercept(chain: Interceptor.Chain): String {
        // The stored secret is kept encrypted with crypto. The network is hit only when it is
        // empty, which clearSecret forces.
        var secret = prefs.getSecret()
        if (!TextUtils.isEmpty(secret)) {
            return crypto.decrypt(secret)
        }

        // An empty SDK fingerprint fails before any request is made.
        if (TextUtils.isEmpty(fingerprint.fingerprint)) {
            throw InvalidFingerprintException("get invalid fingerprint from sdk")
        }

        val version = prefs.getSecretVersion()
        // The body is {"fingerprint":…,"key-version":…}, with hello_token added when a token is
        // valid. Unlike the fetcher's body, it carries no refresh flag.
        var bodyStr = JSONObject()
                .put(KEY_FINGERPRINT, fingerprint.fingerprint)
                .put(KEY_VERSION, version)
                .toString()

        if (DeviceFingerprint.hasValidToken()) {
            bodyStr = JSONObject()
                    .put(KEY_FINGERPRINT, fingerprint.fingerprint)
                    .put(KEY_HELLO_TOKEN, DeviceFingerprint.token)
                    .put(KEY_VERSION, version)
                    .toString()
        }

        val req = Request.Builder().url(baseUrl)

        // The signatures cover the plaintext body, while the posted body is its crypto-encrypted
        // text under a JSON media type.
        val it = crypto.buildSignedParams(bodyStr)
        for (en in it) {
            req.header(en.key, en.value)
        }

        val rsp = chain.proceed(
                req
                        .post(RequestBody.create(JSON_MEDIA_TYPE, crypto.encrypt(bodyStr)))
                        .build()
        )

        // Both status checks run before the body is read, so these signals win over whatever body
        // the server sent.
        if (rsp.code() == ErrorCodes.CODE_INVALID_FINGERPRINT) {//设备指纹失效
            throw InvalidFingerprintByServerException("invalid fingerprint by server")
        }

        if (rsp.code() == ErrorCodes.CODE_USE_STATIC_CRYPTO) {//静态加解密被触发
            throw UseStaticCryptoException("use static crypto by server")
        }

        // string() consumes the body, so it is read once here and only the null check repeats
        // body().
        val bodyJsonStr = rsp.body()?.string()
        if (rsp.body() == null || TextUtils.isEmpty(bodyJsonStr)) {
            throw InvalidSecretException("get invalid secret from server")
        }

        // A decrypted reply without a code field makes getInt throw JSONException here, outside
        // the try below, rather than InvalidSecretException.
        val bodyJson = JSONObject(crypto.decrypt(bodyJsonStr!!))
        if (bodyJson.getInt(KEY_CODE) == 0) {
            // A missing data, key, fingerprint-hash or key-version field, or a failing encrypt or
            // commit, surfaces as InvalidSecretException, and the original cause is dropped.
            try {
                val dataJson = bodyJson.getJSONObject(KEY_DATA)

                val secret = dataJson.getString(KEY_SECRET)
                val fingerprintHash = dataJson.getString(KEY_FINGERPRINT_HASH)
                // An absent expiry keeps the stored one, but refreshSecret requires the field.
                val expired = if (dataJson.has(KEY_EXPIRED)) dataJson.getLong(KEY_EXPIRED) else prefs.getSecretExpired()
                val newVersion = dataJson.getString(KEY_VERSION)

                // The secret is persisted encrypted, while the plaintext copy is returned to the
                // caller.
                prefs.edit()
                        .putSecret(crypto.encrypt(secret))
                        .putFingerprintHash(fingerprintHash)
                        .putSecretExpired(expired)
                        .putSecretVersion(newVersion)
                        .commit()

                return secret

            } catch (ex: Exception) {
                throw InvalidSecretException("get invalid secret from server")
            }
        } else {
            // A nonzero code also ends as InvalidSecretException, with nothing stored.
            throw InvalidSecretException("get invalid secret from server")
        }

    }

    fun signRequest(request: Request, secret: String): Request {
        // The request tag must hold the plaintext body as a String, otherwise the cast throws. It
        // is signed in plaintext and sent AES-encrypted with the secret.
        val bodyStr = request.tag(String::class.java) as String
        val encryptBody = AesCipher.encrypt(bodyStr, secret)
        // The fingerprint hash and version stored by the last successful fetch go out as headers
        // beside the signed parameters.
        val fingerprintHash = prefs.getFingerprintHash()
        val version = prefs.getSecretVersion()
        val reb = request.newBuilder()

        val it = crypto.buildSignedParams(bodyStr)
        for (en in it) {
            reb.header(en.key, en.value)
        }

        reb.header(KEY_FINGERPRINT_HASH, fingerprintHash)
        reb.header(KEY_VERSION, version)
        // post replaces whatever body the request had with the AES text, keeping its URL and other
        // headers.
        return reb.post(RequestBody.create(JSON_MEDIA_TYPE, encryptBody)).build()
    }

    @Throws(IOException::class)
    fun decryptResponse(response: Response, secret: String): Response {
        // This throws if the body is null, and it consumes the original body.
        val encryptBody = response.body()?.string()!!
        val decryptBody = AesCipher.decrypt(encryptBody, secret)
        // The status, headers and request of the original are kept; only the body is swapped for
        // the decrypted text.
        return response.newBuilder().body(ResponseBody.create(JSON_MEDIA_TYPE, decryptBody)).build()
    }

    /**
     * The failure is reported as HTTP 200 with code -10010 in the JSON, so callers parse it like a
     * normal reply.
     */
    fun buildErrorResponseCode10010(chain: Interceptor.Chain, ex: Exception): Response {
        val request = chain.request()
        val time = System.currentTimeMillis()
        // A null or empty message becomes "unknow error". Otherwise the message is used both in
        // the JSON and as the HTTP reason phrase.
        val desc = if (TextUtils.isEmpty(ex.message)) "unknow error" else "" + ex.message

        val json = JSONObject()
        json.put(KEY_CODE, -10010)
        json.put(KEY_MSG, desc)

        // OkHttp's Response.Builder needs a request, protocol, message and a non-negative code to
        // build. inner_start_time records when this local reply was made, in ms.
        return Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .header("inner_start_time", time.toString())
                .body(ResponseBody.create(JSON_MEDIA_TYPE, json.toString()))
                .request(request)
                .message(desc)
                .code(200)
                .build()
    }

    /**
     * Identical to buildErrorResponseCode10010 except for code -10011.
     */
    fun buildErrorResponseCode10011(chain: Interceptor.Chain, ex: Exception): Response {
        val request = chain.request()
        val time = System.currentTimeMillis()
        val desc = if (TextUtils.isEmpty(ex.message)) "unknow error" else "" + ex.message

        val json = JSONObject()
        json.put(KEY_CODE, -10011)
        json.put(KEY_MSG, desc)

        return Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .header("inner_start_time", time.toString())
                .body(ResponseBody.create(JSON_MEDIA_TYPE, json.toString()))
                .request(request)
                .message(desc)
                .code(200)
                .build()
    }

    fun refreshSecretIfNeeded() {
        // secretExpired is in epoch seconds. For example, expiry 1,000,000 at now 970,000 leaves
        // 30,000 s, which is under 43,200, so a refresh starts. An expiry already past also
        // triggers one.
        if (prefs.getSecretExpired() - System.currentTimeMillis() / 1000 < REFRESH_WINDOW_SECONDS) {
            //refresh secret
            val interceptor = this
            // Each qualifying call queues a separate background fetch, and nothing here
            // deduplicates them.
            AsyncTask.execute {
                // AsyncTask.execute(Runnable) uses the default serial executor, so queued
                // refreshes run one after another, each still making its own request.
                refreshSecret(interceptor)
            }
        }
    }

    /**
     * Only the secret is blanked. Expiry, hash and version stay, so the fetch that the next
     * intercept makes still sends the old version.
     */
    fun clearSecret() {
        prefs.saveSecret("")
    }

    /**
     * res is the text fetchSecret returns, normally already decrypted.
     */
    private fun refreshSecret(interceptor: TokenSecretInterceptor) {
        var res: String
        try {
            res = interceptor.secretFetcher.fetchSecret()
        } catch (gwe: InvalidFingerprintByServerException) {
            // Server signals set a synchronized flag and leave the stored secret unchanged.
            interceptor.fingerprintInvalid = true
            return
        } catch (use: UseStaticCryptoException) {
            interceptor.staticCryptoForced = true
            return
        }

        // An empty result means the fetch failed, so the current secret is kept.
        if (TextUtils.isEmpty(res)) {
            return
        }

        try {
            // Text that is not JSON, a nonzero code or any missing field saves nothing. The throw
            // is printed below and the old secret stays.
            val bodyJson = JSONObject(res)
            if (bodyJson.getInt(KEY_CODE) == 0) {

                val dataJson = bodyJson.getJSONObject(KEY_DATA)

                val secret = dataJson.getString(KEY_SECRET)
                val fingerprintHash = dataJson.getString(KEY_FINGERPRINT_HASH)
                // getLong throws when expired is absent, which skips the save, unlike intercept.
                val expired = dataJson.getLong(KEY_EXPIRED)
                val version = dataJson.getString(KEY_VERSION)
                // The secret is stored encrypted with crypto, in the same form intercept writes,
                // so intercept's decrypt reads either one.
                interceptor.prefs
                        .edit()
                        .putSecret(interceptor.crypto.encrypt(secret))
                        .putFingerprintHash(fingerprintHash)
                        .putSecretExpired(expired)
                        .putSecretVersion(version)
                        .commit()
            }
        } catch (err: Throwable) {
            err.printStackTrace()
        }
    }
}
