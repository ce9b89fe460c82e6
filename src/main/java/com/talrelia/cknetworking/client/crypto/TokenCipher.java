/*
 * Encrypts a request as JSON {"token", "data"}. data is the plaintext Base64-encoded, run through
 * RC4 with the key, then Base64-encoded again; the token goes in clear. decrypt uses the key only.
 */
package com.talrelia.cknetworking.client.crypto;

import android.util.Base64;

import com.talrelia.cknetworking.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class TokenCipher implements Cipher {

    private String token;
    private String key;

    public TokenCipher(String token, String key) {
        this.token = token;
        this.key = key;
    }

    @Override
    public String encrypt(String plaintext) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // getBytes uses the platform default charset.
        String data = Rc4Codec.crypt(key, Base64.encodeToString(plaintext.getBytes(), Base64.DEFAULT));
        map.put("data", Base64.encodeToString(data.getBytes(), Base64.DEFAULT));
        return JsonUtils.toJson(map);
    }

    @Override
    public String decrypt(String ciphertext) {
        return Rc4Codec.decrypt(key, ciphertext);
    }
}
