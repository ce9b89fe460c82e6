/*
 * Encrypts bytes with AES in CBC mode with PKCS7 padding, and can also Base64-encode the result
 * for sending as text.
 */
package com.cytavel.hiubt.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes 加密器
 *
 */
public class AesCrypto {


    public static byte[] encrypt(byte[] content, String key) throws Exception {
        // Null content or an empty key throws IllegalArgumentException, which encryptToBase64
        // passes on to its caller.
        if (content == null || TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("数据异常, 不处理");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // The key's UTF-8 bytes are cut or zero-padded to 16 bytes for AES-128: a 20-byte key
        // keeps its first 16, and "abc" is followed by 13 zero bytes. The same 16 bytes serve as
        // both key and IV.
        byte[] raw = new byte[16];
        byte[] temp = key.getBytes("utf-8");
        int len = (temp.length > 16 ? 16 : temp.length);
        System.arraycopy(temp, 0, raw, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec ivParam = new IvParameterSpec(raw);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParam);
        return cipher.doFinal(content);
    }


    public static String encryptToBase64(byte[] content, String key) throws Exception {
        byte[] data = encrypt(content, key);
        // Base64.DEFAULT inserts line breaks into the encoded text.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
