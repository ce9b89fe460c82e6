/*
 * Runs the same recovery flow as DynamicCryptoInterceptor, but gets the secret string from
 * TokenSecretInterceptor.intercept and passes each request through signRequest before decrypting
 * the reply. The TokenSecretInterceptor is built lazily and exposes the fingerprintInvalid and
 * staticCryptoForced flags; while either is true, later requests skip the secret path. Failures
 * before the network call become error responses or a static fallback, and other errors are
 * rethrown as IOException.
 */
package com.cytavel.networking.crypto

import android.app.Application
import android.content.Context
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.crypto.secret.TokenSecretInterceptor
import com.cytavel.networking.crypto.exception.InvalidFingerprintByServerException
import com.cytavel.networking.crypto.exception.InvalidFingerprintException
import com.cytavel.networking.crypto.exception.InvalidSecretException
import com.cytavel.networking.crypto.exception.UseStaticCryptoException
import java.io.IOException
import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import okhttp3.Response

class SecureCryptoInterceptor(context: Context, url: String, crypto: Encryptor, initCrypto: Boolean) : Interceptor {

    /**
     * Deferred to the first intercept call. With initCrypto true, the secret is refreshed as soon
     * as the object is built. The lock makes concurrent first requests share one instance.
     */
    private val lazyCrypto: TokenSecretInterceptor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        TokenSecretInterceptor(context.applicationContext as Application, url, crypto).apply {
            if (initCrypto) {
                refreshSecretIfNeeded()
            }
        }
    }

    private val staticInterceptor = StaticCryptoInterceptor(crypto)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        if (lazyCrypto.fingerprintInvalid) {
            return lazyCrypto.buildErrorResponseCode10011(chain, InvalidFingerprintException("网络异常，请退出重启app再试试"))
        }

        if (lazyCrypto.staticCryptoForced) {
            return staticInterceptor.intercept(chain)
        }

        // The same fp is used both to sign this request and to decrypt its reply, so both steps
        // rely on one secret.
        val fp: String = try {
            lazyCrypto.intercept(chain)
        } catch (e: InvalidFingerprintByServerException) {
            lazyCrypto.fingerprintInvalid = true
            return lazyCrypto.buildErrorResponseCode10011(chain, InvalidFingerprintException("网络异常，请退出重启app再试试"))
        } catch (e: UseStaticCryptoException) {
            lazyCrypto.staticCryptoForced = true
            try {
                return staticInterceptor.intercept(chain)
            } catch (e: Throwable) {
                throw IOException(e)
            }
        } catch (e: InvalidFingerprintException) {
            lazyCrypto.staticCryptoForced = true
            try {
                return staticInterceptor.intercept(chain)
            } catch (e: Throwable) {
                throw IOException(e)
            }
        } catch (e: InvalidSecretException) {
            // A secret rejected at fetch time is answered with buildErrorResponseCode10010 rather
            // than retried.
            return lazyCrypto.buildErrorResponseCode10010(chain, e)
        } catch (e: Throwable) {
            if (e is IOException) throw e
            else throw IOException(e)
        }

        try {
            val signRequest = lazyCrypto.signRequest(request, fp)
            val response = chain.proceed(signRequest)
            val body = response.body()
            if (response.isSuccessful) {
                return lazyCrypto.decryptResponse(response, fp)
            }

            var errorMsg = body?.string()
            if (response.code() == ErrorCodes.CODE_INVALID_FINGERPRINT) {
                // 无效设备
                lazyCrypto.fingerprintInvalid = true
                errorMsg = "invalid device fingerprint"
            } else if (response.code() == ErrorCodes.CODE_INVALID_SECRET) {
                // 无效密钥
                lazyCrypto.clearSecret() // 清除
                // After the cached secret is cleared, a fresh fp is fetched and the request
                // proceeds once more. If that reply is also unsuccessful, the thrown text becomes
                // "610 - invalid secret key" and the first error body is discarded.
                val newFp = lazyCrypto.intercept(chain)
                val respI = chain.proceed(lazyCrypto.signRequest(request, newFp))
                if (respI.isSuccessful) {
                    return lazyCrypto.decryptResponse(respI, newFp)
                }
                errorMsg = "invalid secret key"
            } else if (response.code() == ErrorCodes.CODE_USE_STATIC_CRYPTO) {
                // Status 612 sets staticCryptoForced and replays this request through
                // StaticCryptoInterceptor.
                lazyCrypto.staticCryptoForced = true
                return staticInterceptor.intercept(chain)
            }
            throw IOException(response.code().toString() + " - " + errorMsg)
        } catch (e: Throwable) {
            if (e is IOException) throw e
            else throw IOException(e)
        }
    }
}
