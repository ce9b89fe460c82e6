package com.talrelia.cknetworking.client.crypto;

public interface CipherFactory {

    Cipher2 createCipher(String token, String key);
}
