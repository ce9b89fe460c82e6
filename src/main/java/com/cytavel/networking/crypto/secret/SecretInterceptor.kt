/*
 * Manages the session key that protects request and response bodies. fetchSecret fetches a key
 * inside an OkHttp chain and caches it, re-encrypted by the Encryptor, in SecretPrefs together
 * with its fingerprint hash, expiry and version. refreshSecretIfNeeded replaces the key in the
 * background as expiry nears. encryptRequest and decryptResponse apply the plain key through
 * AesCipher. Server replies that reject the fingerprint or ask for static crypto throw from
 * fetchSecret, or set flags during a refresh. The two build methods turn failures into synthetic
 * 200 responses carrying a JSON error code.
 */
package com.cytavel.networking.crypto.secret

import android.app.Application
import android.os.AsyncTask
import android.text.TextUtils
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

internal class SecretInterceptor(context: Application, private val serverUrl: String, private val crypto: Encryptor) {
    companion object {
        /**
         * Every constructor call assigns this field, so the most recently built interceptor wins;
         * setInstance can replace or clear it.
         */
        private var instance: SecretInterceptor? = null

        const val SECRET_DEV_TAG = "secretdev"
        const val KEY_CODE = "code"
        const val KEY_MSG = "msg"
        const val KEY_DATA = "data"
        const val KEY_SECRET = "key"
        const val KEY_VERSION = "key-version"
        const val KEY_FINGERPRINT_HASH = "fingerprint-hash"
        const val KEY_FINGERPRINT = "fingerprint"
        const val KEY_EXPIRED = "expired"
        const val KEY_REFRESH = "refresh"

        // 密钥刷新阈值（秒） 阈值默认 12 小时
        const val REFRESH_THRESHOLD_SECONDS = 43200
        val JSON_MEDIA_TYPE: MediaType = MediaType.get("application/json; charset=UTF-8")

        fun getInstance(): SecretInterceptor? {
            return instance
        }

        fun setInstance(interceptor: SecretInterceptor?) {
            instance = interceptor
        }

        /**
         * Runs on a background thread. SecretFetcher has already decrypted the reply, so it parses
         * as plain JSON. Only code 0 with all five data fields updates prefs; unlike fetchSecret,
         * a missing expired value aborts the refresh. On any parse error the stored key stays as
         * it was.
         */
        private fun refreshSecret(interceptor: SecretInterceptor) {
            val content = try {
                interceptor.getSecretFetcher().requestSecret()
            } catch (e: InvalidFingerprintByServerException) {
                interceptor.setFingerprintInvalid(true)
                return
            } catch (e: UseStaticCryptoException) {
                interceptor.setStaticCryptoUsed(true)
                return
            }
            // An empty reply covers every failure of the fetcher other than the two special
            // statuses, and it leaves the stored key as it was.
            if (TextUtils.isEmpty(content)) {
                return
            }

            try {
                val json = JSONObject(content)
                val code = json.getInt(KEY_CODE)
                if (code != 0) {
                    return
                }

                val data = json.getJSONObject(KEY_DATA)
                val key = data.getString(KEY_SECRET)
                val fingerprintHash = data.getString(KEY_FINGERPRINT_HASH)
                val expired = data.getLong(KEY_EXPIRED)
                val version = data.getString(KEY_VERSION)
                // The key is stored encrypted, and fetchSecret decrypts it back when reading from
                // the cache.
                val encryptKey = interceptor.crypto.encrypt(key)

                // All four values go into one commit, so they are written together rather than one
                // at a time.
                interceptor.prefs.edit()
                    .putSecret(encryptKey)
                    .putFingerprintHash(fingerprintHash)
                    .putSecretExpired(expired)
                    .putSecretVersion(version)
                    .commit()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    init {
        instance = this
    }

    val prefs: SecretPrefs = SecretPrefs(context)

    private var fingerprint: Fingerprint = FingerprintProvider.getFingerprint(context)
    /**
     * The fetcher copies the fingerprint string now, so a later setFingerprint does not change
     * what refreshes send unless setSecretFetcher also supplies a new fetcher.
     */
    private var secretFetcher: SecretFetcher = SecretFetcher(serverUrl, crypto, fingerprint.fingerprint, prefs)

    /**
     * These flags are written from the background refresh thread, hence the synchronized
     * accessors.
     */
    private var fingerprintInvalid = false
    private var staticCryptoUsed = false

    @Synchronized
    fun setFingerprintInvalid(invalid: Boolean) {
        fingerprintInvalid = invalid
    }

    @Synchronized
    fun isFingerprintInvalid(): Boolean {
        return fingerprintInvalid
    }

    @Synchronized
    fun setStaticCryptoUsed(staticCryptoUsed: Boolean) {
        this.staticCryptoUsed = staticCryptoUsed
    }

    @Synchronized
    fun isStaticCryptoUsed(): Boolean {
        return staticCryptoUsed
    }

    fun setFingerprint(fingerprint: Fingerprint) {
        this.fingerprint = fingerprint
    }

    fun getFingerprint(): Fingerprint {
        return fingerprint
    }

    fun setSecretFetcher(secretFetcher: SecretFetcher) {
        this.secretFetcher = secretFetcher
    }

    fun getSecretFetcher(): SecretFetcher {
        return secretFetcher
    }

    /**
     * 根据需要执行密钥刷新
     */
    fun refreshSecretIfNeeded() {
        // Expiry is stored in seconds. For example, expiry 1,000,000 with now at 960,000 gives
        // 40,000 < 43,200, so a refresh starts. With nothing stored, expiry is 0 and the
        // difference is negative, so a refresh always starts. Each call made under the threshold
        // queues another refresh.
        if (prefs.getSecretExpired() - (System.currentTimeMillis() / 1000) < REFRESH_THRESHOLD_SECONDS) {
            // 进行静默刷新
            AsyncTask.execute {
                refreshSecret(this)
            }
        }
    }

    /**
     * 清除已保存的密钥
     */
    fun clearSecret() {
        // Only the key is blanked. Hash, expiry and version stay, so the next fetchSecret requests
        // a new key and sends the old version.
        prefs.saveSecret("")
    }

    /**
     * 获取密钥
     */
    @Throws(
        InvalidFingerprintException::class,
        InvalidSecretException::class,
        InvalidFingerprintByServerException::class,
        UseStaticCryptoException::class,
        IOException::class
    )
    fun fetchSecret(chain: Interceptor.Chain): String {
        // A cached key skips the network. It is stored encrypted, so it is decrypted before it is
        // returned.
        val oldSecret = prefs.getSecret()
        if (!TextUtils.isEmpty(oldSecret)) {
            return crypto.decrypt(oldSecret)
        }
        if (TextUtils.isEmpty(fingerprint.fingerprint)) {
            throw InvalidFingerprintException("get invalid fingerprint from sdk")
        }

        val oldVersion = prefs.getSecretVersion()
        val params = JSONObject().put(KEY_FINGERPRINT, fingerprint.fingerprint)
            .put(KEY_VERSION, oldVersion)
            .toString()

        val builder = Request.Builder().url(serverUrl)

        val headers = crypto.buildSignedParams(params)
        headers.forEach { (key, value) -> builder.header(key, value) }

        val request = builder
            .post(RequestBody.create(JSON_MEDIA_TYPE, crypto.encrypt(params)))
            .build()

        // The key request goes down the rest of this OkHttp chain instead of through a separate
        // client.
        val response = chain.proceed(request)
        val code = response.code()
        if (code == ErrorCodes.CODE_INVALID_FINGERPRINT) {
            throw InvalidFingerprintByServerException("invalid fingerprint by server")
        } else if (code == ErrorCodes.CODE_USE_STATIC_CRYPTO) {
            throw UseStaticCryptoException("use static crypto by server")
        }

        // The body can be read only once, so its text is kept in content; the later body() check
        // sees the same non-null object.
        val content = response.body()?.string()
        if (response.body() == null || TextUtils.isEmpty(content)) {
            throw InvalidSecretException("get invalid secret from server")
        }
        // An exception from decrypt or from JSON parsing is thrown here, outside the try below, so
        // it reaches the caller as is and not as InvalidSecretException.
        val json = JSONObject(crypto.decrypt(content!!))
        if (json.getInt(KEY_CODE) != 0) throw InvalidSecretException("get invalid secret from server")

        try {
            val data = json.getJSONObject(KEY_DATA)
            val key = data.getString(KEY_SECRET)
            val fingerprintHash = data.getString(KEY_FINGERPRINT_HASH)

            // If the server omits expired, the stored expiry is kept. That is 0 when none was
            // saved, which makes the next refreshSecretIfNeeded fire.
            var expired = prefs.getSecretExpired()
            if (data.has(KEY_EXPIRED)) {
                expired = data.getLong(KEY_EXPIRED)
            }
            val version = data.getString(KEY_VERSION)
            val encryptKey = crypto.encrypt(key)

            prefs.edit()
                .putSecret(encryptKey)
                .putFingerprintHash(fingerprintHash)
                .putSecretExpired(expired)
                .putSecretVersion(version)
                .commit()
            // The caller gets the plain key, while prefs hold only the encrypted copy.
            return key
        } catch (e: Exception) {
            throw InvalidSecretException("get invalid secret from server")
        }
    }

    /**
     * 加密请求
     */
    fun encryptRequest(request: Request, secret: String): Request {
        // The plaintext body must be attached as a String tag on the request; without one, the
        // cast throws.
        val params = request.tag(String::class.java) as String

        val newParams = AesCipher.encrypt(params, secret)
        val fingerprintHash = prefs.getFingerprintHash()
        val version = prefs.getSecretVersion()
        val builder = request.newBuilder()

        // Signature headers cover the plaintext, while the body sent is the AES ciphertext under
        // the session key.
        val headers = crypto.buildSignedParams(params)
        headers.forEach { (key, value) -> builder.header(key, value) }

        // Hash and version come from the same prefs entries written along with the key, so they
        // describe the key used for this body.
        return builder
            .header(KEY_FINGERPRINT_HASH, fingerprintHash)
            .header(KEY_VERSION, version)
            .post(RequestBody.create(JSON_MEDIA_TYPE, newParams))
            .build()
    }

    /**
     * 解密响应
     */
    @Throws(IOException::class)
    fun decryptResponse(response: Response, secret: String): Response {
        // 读取响应内容
        val content: String = response.body()?.string()!!
        // 替换Body
        return response.newBuilder()
            .body(ResponseBody.create(JSON_MEDIA_TYPE, AesCipher.decrypt(content, secret)))
            .build()
    }

    /**
     * 构造密钥获取失败的响应
     */
    fun buildSecretErrorResponse(chain: Interceptor.Chain, e: Exception): Response {
        // Response.Builder needs a request, protocol, code and message, so the original request is
        // attached and the status is fixed at 200.
        val request = chain.request()
        val now = System.currentTimeMillis()
        val json = JSONObject()
        // Falls back to a fixed message when the exception carries none.
        val msg = if (TextUtils.isEmpty(e.message)) "unknow error" else "${e.message}"
        // The failure is reported in the JSON body, so callers parse this response like a normal
        // reply instead of catching an exception.
        json.put(KEY_CODE, -10010)
        json.put(KEY_MSG, msg)
        return Response.Builder()
            .protocol(Protocol.HTTP_1_1)
            .header("inner_start_time", now.toString())
            .body(ResponseBody.create(JSON_MEDIA_TYPE, json.toString()))
            .request(request)
            .message(msg)
            .code(200)
            .build()
    }

    /**
     * 构造指纹获取失败的响应
     */
    fun buildFingerprintErrorResponse(chain: Interceptor.Chain, e: Exception): Response {
        val request = chain.request()
        val now = System.currentTimeMillis()
        val json = JSONObject()
        val msg = if (TextUtils.isEmpty(e.message)) "unknow error" else "${e.message}"
        // This response is the same as the secret error response except for the code value.
        json.put(KEY_CODE, -10011)
        json.put(KEY_MSG, msg)
        return Response.Builder()
            .protocol(Protocol.HTTP_1_1)
            .header("inner_start_time", now.toString())
            .body(ResponseBody.create(JSON_MEDIA_TYPE, json.toString()))
            .request(request)
            .message(msg)
            .code(200)
            .build()
    }
}
