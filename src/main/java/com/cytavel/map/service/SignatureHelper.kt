/*
 * Provides the MD5 request signing used by the map services and a fixed list of error codes that
 * callers can test against.
 */
package com.cytavel.map.service

import com.blankj.utilcode.util.EncryptUtils
import java.util.Locale

object SignatureHelper {

    private val errorCodes: ArrayList<Int> = arrayListOf(
        10014,
        10015,
        10016,
        10017,
        10019,
        10020,
        10021,
        10022,
        10023,
        10029,
        10044,
        10045,
        1800,
        10003
    )

    // Lower-case MD5 hex of source + timestamp + secretKey
    fun md5Signature(source: String, secretKey: String, timestamp: String): String {
        return EncryptUtils.encryptMD5ToString(source + timestamp + secretKey).lowercase(Locale.ENGLISH)
    }

    fun isIgnoredErrorCode(code:Int):Boolean{ return errorCodes.contains(code) }

    /**
     * Returns the backing list itself, so any change made to it also changes what
     * isIgnoredErrorCode reports.
     */
    fun getErrorCodes():ArrayList<Int>{
        return errorCodes
    }


    fun isErrorCode10020(errorCode:Int?):Boolean{ return errorCode != null && errorCode == 10020 }

    /**
     * Matches the source literal that BlackListService puts in its sign block.
     */
    const val SOURCE_NAME = "ANDROID_SDK"

}
