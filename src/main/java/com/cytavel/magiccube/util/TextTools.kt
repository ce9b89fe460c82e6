/*
 * Every key is the MD5 of the text's UTF-8 bytes, written as 32 upper-case hex digits; the helpers
 * differ only in what text they hash.
 */
package com.cytavel.magiccube.util

import java.security.MessageDigest

/** Cache keys and file names of templates, scripts and requests: upper-case MD5 hex of the text that identifies them. */
object TextTools {

    /**
     * "%02X" keeps leading zeros, so byte 0x0A gives "0A".
     */
    fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }

    fun toKey(text: String?): String? = text?.let { md5(it.toByteArray()) }

    fun styleKey(json: String?): String? = toKey(json)

    fun toFileName(script: String): String = md5(script.toByteArray())

    /**
     * A null url is written as the text "null" ahead of the data.
     */
    fun process(data: String, url: String?): String = md5("$url$data".toByteArray())

    fun paramsKey(params: String, urlKey: String?): String = md5("$urlKey$params".toByteArray())

    /** The template URL without surrounding blanks; null stays null. */
    fun toUrl(url: String?): String? = url?.trim()
}
