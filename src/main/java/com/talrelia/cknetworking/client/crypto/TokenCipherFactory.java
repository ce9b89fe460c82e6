package com.talrelia.cknetworking.client.crypto;

public class TokenCipherFactory implements CipherFactory {

    @Override
    public Cipher2 createCipher(String token, String key) {
        return new TokenCipher(token, key);
    }
}
