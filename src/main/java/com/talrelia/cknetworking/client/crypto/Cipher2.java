package com.talrelia.cknetworking.client.crypto;

public interface Cipher2 {

    String encrypt(String plaintext);
    String decrypt(String ciphertext);
}
