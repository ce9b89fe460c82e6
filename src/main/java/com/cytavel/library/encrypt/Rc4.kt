/*
 * Implements RC4 over chars rather than bytes. rc4 builds the key schedule from the key's char
 * codes and XORs each input char with a keystream value, so the same call both encrypts and
 * decrypts. decrypt reverses Base64Rc4Cipher.encrypt by Base64-decoding, running rc4 and
 * Base64-decoding again.
 */
package com.cytavel.library.encrypt

import android.util.Base64

object Rc4 {

    fun decrypt(key: String, enc: String): String {
        // String(src) decodes the bytes as UTF-8, which matches encrypt turning rc4 output chars
        // above 127 into multibyte UTF-8 with toByteArray.
        val src = Base64.decode(enc, Base64.NO_PADDING)
        val decode = Base64.decode(rc4(key, String(src)), Base64.DEFAULT)
        return String(decode, Charsets.UTF_8)
    }

    fun rc4(key: String, str: String): String {
        val codes = IntArray(256)
        var temp = 0
        var x = 0
        val builder = StringBuilder()

        //初始化一个256长度的数组
        for (i in 0..255) {
            codes[i] = i
        }

        //s盒置换
        for (i in 0..255) {
            // Key chars are used cyclically, so a 3-char key repeats every 3 steps; an empty key
            // makes i % key.length throw.
            temp = (temp + codes[i] + key[i % key.length].toInt()) % 256
            val t = codes[i]
            codes[i] = codes[temp]
            codes[temp] = t
        }

        //加密
        var i = 0
        var j = 0
        val len = str.length
        while (i < len) {
            // Both the encrypt and decrypt directions need x and j to start from 0 on every call,
            // which is why they are locals here.
            x = (x + 1) % 256
            j = (j + codes[x]) % 256
            val t = codes[x]
            codes[x] = codes[j]
            codes[j] = t

            //加密或解密
            builder.append("${codePointToString(str[i].toInt() xor codes[(codes[x] + codes[j]) % 256])}")
            i++
        }
        return builder.toString()
    }

    private fun codePointToString(i: Int): String {
        return String(Character.toChars(i))
    }
}
