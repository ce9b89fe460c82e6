/*
 * Encrypts outgoing requests with a per-device secret and decrypts their replies, and falls back
 * to StaticCryptoInterceptor when the secret path cannot be used. A SecretInterceptor, built
 * lazily on the first request, supplies the secret string, does the encryption and decryption, and
 * holds two flags, fingerprint-invalid and static-crypto-used. While either flag is set, later
 * requests skip the secret path. Server status codes 610, 611 and 612 from ErrorCodes steer
 * recovery, and failures leave as IOException.
 */
package com.cytavel.networking.crypto

import android.app.Application
import android.content.Context
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.crypto.secret.SecretInterceptor
import com.cytavel.networking.crypto.exception.InvalidFingerprintByServerException
import com.cytavel.networking.crypto.exception.InvalidFingerprintException
import com.cytavel.networking.crypto.exception.InvalidSecretException
import com.cytavel.networking.crypto.exception.UseStaticCryptoException
import java.io.IOException
import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import okhttp3.Response

class DynamicCryptoInterceptor(context: Context, url: String, crypto: Encryptor, initCrypto: Boolean) : Interceptor {
    /**
     * Built on the first intercept call rather than at construction, so no Application cast or
     * secret refresh happens until a request runs. SYNCHRONIZED lets only one thread build it, and
     * initCrypto decides whether a secret refresh is attempted right away.
     */
    private val lazyCrypto: SecretInterceptor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SecretInterceptor(context.applicationContext as Application, url, crypto).apply {
            if (initCrypto) {
                refreshSecretIfNeeded()
            }
        }
    }

    private val staticInterceptor = StaticCryptoInterceptor(crypto)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Checked before anything else: once the fingerprint is marked invalid, each request gets
        // the error response without touching the network.
        if (lazyCrypto.isFingerprintInvalid()) {
            return lazyCrypto.buildFingerprintErrorResponse(chain, InvalidFingerprintException("网络异常，请退出重启app再试试"))
        }

        if (lazyCrypto.isStaticCryptoUsed()) {
            return staticInterceptor.intercept(chain)
        }

        // The exception type from fetchSecret picks the path. A fingerprint rejected by the server
        // marks the device invalid. UseStaticCryptoException or InvalidFingerprintException set
        // the static flag and replay the request statically. InvalidSecretException becomes a
        // secret error response.
        val fp: String = try {
            lazyCrypto.fetchSecret(chain)
        } catch (e: InvalidFingerprintByServerException) {
            lazyCrypto.setFingerprintInvalid(true)
            return lazyCrypto.buildFingerprintErrorResponse(chain, InvalidFingerprintException("网络异常，请退出重启app再试试"))
        } catch (e: UseStaticCryptoException) {
            lazyCrypto.setStaticCryptoUsed(true)
            try {
                return staticInterceptor.intercept(chain)
            } catch (e: Throwable) {
                throw IOException(e)
            }
        } catch (e: InvalidFingerprintException) {
            lazyCrypto.setStaticCryptoUsed(true)
            try {
                return staticInterceptor.intercept(chain)
            } catch (e: Throwable) {
                throw IOException(e)
            }
        } catch (e: InvalidSecretException) {
            return lazyCrypto.buildSecretErrorResponse(chain, e)
        } catch (e: Throwable) {
            if (e is IOException) throw e
            else throw IOException(e)
        }

        try {
            val enReq = lazyCrypto.encryptRequest(request, fp)
            val response = chain.proceed(enReq)
            val body = response.body()
            if (response.isSuccessful) {
                return lazyCrypto.decryptResponse(response, fp)
            }

            var errorMsg = body?.string()
            if (response.code() == ErrorCodes.CODE_INVALID_FINGERPRINT) {
                // 无效设备
                lazyCrypto.setFingerprintInvalid(true)
                errorMsg = "invalid device fingerprint"
            } else if (response.code() == ErrorCodes.CODE_INVALID_SECRET) {
                // 无效密钥
                lazyCrypto.clearSecret() // 清除
                val newFp = lazyCrypto.fetchSecret(chain)
                val respI = chain.proceed(lazyCrypto.encryptRequest(request, newFp))
                if (respI.isSuccessful) {
                    return lazyCrypto.decryptResponse(respI, newFp)
                }
                errorMsg = "invalid secret key"
            } else if (response.code() == ErrorCodes.CODE_USE_STATIC_CRYPTO) {
                lazyCrypto.setStaticCryptoUsed(true)
                return staticInterceptor.intercept(chain)
            }
            throw IOException(response.code().toString() + " - " + errorMsg)
        } catch (e: Throwable) {
            if (e is IOException) throw e
            else throw IOException(e)
        }
    }
}
