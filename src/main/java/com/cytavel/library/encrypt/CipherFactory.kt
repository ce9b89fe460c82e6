/*
 * Builds a StringCipher from a string key.
 */
package com.cytavel.library.encrypt

interface CipherFactory {
    fun create(key: String): StringCipher
}
