/*
 * Turns text into ciphertext and back, both as strings.
 */
package com.talrelia.cknetworking.client.crypto;

public interface Cipher {

    String encrypt(String plaintext);
    String decrypt(String ciphertext);
}
