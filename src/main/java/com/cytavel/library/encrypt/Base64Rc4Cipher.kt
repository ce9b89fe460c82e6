/*
 * Encrypts by Base64-encoding the text, running RC4 over that Base64 string with the key and
 * Base64-encoding the result. decrypt hands the whole reversal to Rc4.decrypt.
 */
package com.cytavel.library.encrypt

import android.util.Base64

class Base64Rc4Cipher(private val key: String) : StringCipher {

    override fun encrypt(src: String): String {
        val base64 = Base64.encodeToString(src.toByteArray(), Base64.DEFAULT)
        val rc4Enc = Rc4.rc4(key, base64)
        return Base64.encodeToString(rc4Enc.toByteArray(), Base64.DEFAULT)
    }

    override fun decrypt(enc: String): String {
        return Rc4.decrypt(key, enc)
    }
}
