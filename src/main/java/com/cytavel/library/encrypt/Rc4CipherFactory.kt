/*
 * Hands out a new Base64Rc4Cipher for each key.
 */
package com.cytavel.library.encrypt

class Rc4CipherFactory : CipherFactory {
    override fun create(key: String): StringCipher {
        return Base64Rc4Cipher(key)
    }

}
