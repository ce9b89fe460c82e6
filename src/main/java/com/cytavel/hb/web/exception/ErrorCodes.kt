/*
 * Holds three integer error code constants, usable as compile-time values.
 */
package com.cytavel.hb.web.exception

object ErrorCodes {
    const val CODE_100 = 100
    const val CODE_200 = 200
    const val CODE_300 = 300
}
