/*
 * Implements the RC4 stream cipher over Java strings: each character of msg is XORed with the next
 * keystream byte derived from key. Because XOR undoes itself, calling encrypt again with the same
 * key restores the input.
 */
package com.dalbelio.module.pay.util;

public class NewRC4Util {


    /**
     * 加密
     *
     * @param key 秘钥
     * @param msg 加密内容
     * @return 返回加密结果
     */
    public static String encrypt(String key, String msg) {
        int s[] = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }

        int i, j;
        int keyLen = key.length();

        int temp;
        String result = "";
        // An empty key returns an empty string; without this check the modulo by key.length()
        // below would divide by zero.
        if (keyLen == 0) {
            return result;
        }

        // Key scheduling. Key characters are UTF-16 code units, and the modulo 256 keeps j in
        // range even for characters above 255.
        for (i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + key.charAt(i % key.length())) % 256;
            temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }

        i = 0;
        j = 0;
        for (int k = 0; k < msg.length(); k++) {
            i = (i + 1) % 256;
            j = (j + s[i]) % 256;
            temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            // Each output char is an input char XORed with one byte, so ASCII input such as Base64
            // text gives chars 0 to 255, and the output has the same length as msg.
            result = result + NewRC4Util.fromCharCode(msg.charAt(k) ^ (s[(s[i] + s[j]) % 256]));
        }

        return result;

    }

    /**
     * Character.toChars does not throw here, since a char XORed with a byte stays at or below
     * 0xFFFF.
     */
    private static String fromCharCode(int... codePoints) {
        StringBuilder builder = new StringBuilder(codePoints.length);
        for (int codePoint : codePoints) {
            builder.append(Character.toChars(codePoint));
        }
        return builder.toString();
    }


}
