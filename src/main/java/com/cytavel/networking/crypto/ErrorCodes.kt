/*
 * Holds numeric error codes; the crypto interceptors compare response status against 610, 611 and
 * 612.
 */
package com.cytavel.networking.crypto

object ErrorCodes {
    const val ERROR_LOCAL = -10010
    const val ERROR_REMOTE = -10011

    const val CODE_INVALID_FINGERPRINT = 611
    const val CODE_INVALID_SECRET = 610
    const val CODE_USE_STATIC_CRYPTO = 612
}
