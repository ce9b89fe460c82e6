/*
 * Holds four integer status codes, 107 and 109 to 111, as compile-time constants.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.c

internal object StatusCodes {
    const val CODE_107 = 107
    const val CODE_109 = 109
    const val CODE_110 = 110
    const val CODE_111 = 111
}
