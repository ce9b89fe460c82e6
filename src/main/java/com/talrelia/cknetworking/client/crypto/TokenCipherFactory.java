/*
 * Creates a new TokenCipher from the given token and key on every call.
 */
package com.talrelia.cknetworking.client.crypto;

public class TokenCipherFactory implements CipherFactory {

    @Override
    public Cipher createCipher(String token, String key) {
        return new TokenCipher(token, key);
    }
}
