/*
 * Turns a string into its encrypted string form and back.
 */
package com.cytavel.library.encrypt

interface StringCipher {
    fun encrypt(src: String): String
    fun decrypt(enc: String): String
}
