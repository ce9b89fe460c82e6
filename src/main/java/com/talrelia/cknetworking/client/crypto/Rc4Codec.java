/*
 * RC4 stream cipher on Java chars. The same crypt call both encrypts and decrypts, because the
 * keystream is XORed onto the text. decrypt undoes TokenCipher.encrypt's Base64 layers around that
 * call.
 */
package com.talrelia.cknetworking.client.crypto;

import android.util.Base64;

public class Rc4Codec {

    /**
     * Outer Base64 decode, then RC4, then an inner Base64 decode back to the plaintext.
     */
    public static String decrypt(String key, String ciphertext) {
        String crypt = crypt(key, new String(Base64.decode(ciphertext, Base64.NO_PADDING)));
        return new String(Base64.decode(crypt, Base64.DEFAULT));
    }

    public static String crypt(String key, String text) {

        int[] iS = new int[256];
        int[] iK = new int[256];

        for (int i = 0; i < 256; i++) {
            iS[i] = i;
        }

        for (int i = 0; i < 256; i++) {
            // An empty key makes i % 0 throw ArithmeticException.
            iK[i] = key.charAt((i % key.length()));
        }

        int j = 0;

        // Key scheduling: permutes iS from the key, so the same key always gives the same
        // keystream.
        for (int i = 0; i < 256; i++) {
            j = (j + iS[i] + iK[i]) % 256;
            int temp = iS[i];
            iS[i] = iS[j];
            iS[j] = temp;
        }

        int i = 0;
        j = 0;
        char[] iInput = text.toCharArray();

        StringBuffer stringBuffer = new StringBuffer();

        for (int x = 0; x < iInput.length; x++) {
            i = (i + 1) % 256;
            j = (j + iS[i]) % 256;
            int temp = iS[i];
            iS[i] = iS[j];
            iS[j] = temp;
            // iS values are already below 256, so the inner % 256 changes nothing.
            int t = (iS[i] + (iS[j] % 256)) % 256;
            int iY = iS[t];
            // XOR with a byte-sized value keeps chars below 256 within 0 to 255, e.g. 'A' (65) ^ 3
            // = 66.
            char iCY = (char) (iY ^ iInput[x]);
            stringBuffer.append(toChars(iCY));
        }
        return stringBuffer.toString();
    }

    private static String toChars(int ch) {
        return new String(Character.toChars(ch));
    }
}
