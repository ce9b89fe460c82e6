/*
 * Makes a Cipher bound to a given token and key.
 */
package com.talrelia.cknetworking.client.crypto;

public interface CipherFactory {

    Cipher createCipher(String token, String key);
}
