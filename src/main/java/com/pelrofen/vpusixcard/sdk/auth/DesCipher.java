/*
 * Triple-DES helpers built on one built-in key. The text pair uses ECB with PKCS5 padding plus
 * Base64, so ciphertext travels as a string. The byte pair uses CBC with the fixed iv and returns
 * raw bytes. The pairs are not interchangeable: output of encryptText decodes only with
 * decryptText, and output of encryptBytes only with decryptBytes.
 */
package com.pelrofen.vpusixcard.sdk.auth;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

    public static final String keyText = "";

    /**
     * DESedeKeySpec uses the first 24 bytes of this array and throws InvalidKeyException if it
     * holds fewer.
     */
    private static byte[] key = Base64.decode(("").getBytes(), Base64.DEFAULT);
    private static byte[] iv = new byte[] { 0x01,0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

    /**
     * 本方法实现对字符串进行加密的功能。
     * 代码中使用了BASE64方法对结果进行编码，返回经过编码的字符串。
     * @param KeyStr 未使用，加密使用内置密钥
     * @param PlainStr 待加密的字符串
     * @return 加密后的字符串
     */
    public static String encryptText(String KeyStr, String PlainStr) throws Exception {
        byte[] PlainText = PlainStr.getBytes("UTF-8");
        DESedeKeySpec keySpec = new DESedeKeySpec(key);
        SecretKey deskey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        // 设置工作模式为加密模式，给定密钥
        cipher.init(Cipher.ENCRYPT_MODE , deskey);
        // 执行加密操作
        byte[] CipherText = cipher.doFinal(PlainText);
        // PKCS5 padding rounds the ciphertext up to the next multiple of 8, so 5 plaintext bytes
        // give 8 and 8 give 16. Base64.DEFAULT adds line breaks, which decryptText's DEFAULT
        // decoding accepts.
        return new String(Base64.encode(CipherText, Base64.DEFAULT), "UTF-8");
    }

    /**
     * 本方法实现对字符串进行3DES解密的功能。代码中使用了BASE64对密文进行解码。
     * @param KeyStr 未使用，解密使用内置密钥
     * @param CipherStr 待解密的字符串
     * @return 返回解密后的字符串
     */
    public static String decryptText(String KeyStr, String CipherStr) throws Exception {
        // Malformed Base64 throws IllegalArgumentException, and a damaged ciphertext fails in
        // doFinal with a padding exception.
        byte[] CipherText = Base64.decode(CipherStr.getBytes("UTF-8"), Base64.DEFAULT);

        DESedeKeySpec keySpec = new DESedeKeySpec(key);
        SecretKey deskey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        // 设置工作模式为解密模式
        cipher.init(Cipher.DECRYPT_MODE, deskey);
        // 执行解密操作
        byte[] ClearText = cipher.doFinal(CipherText);
        return new String(ClearText, "UTF-8");
    }

    public static byte[] encryptBytes(byte[] PlainText) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(key);
        SecretKey deskey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // The same iv is used for every message in both directions, so decryptBytes must use it
        // unchanged to recover the plaintext.
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        // 设置工作模式为加密模式，给定密钥
        cipher.init(Cipher.ENCRYPT_MODE, deskey, zeroIv);
        // 执行加密操作
        return cipher.doFinal(PlainText);
    }

    public static byte[] decryptBytes(byte[] cipherText) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(key);
        SecretKey deskey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        // 设置工作模式为解密模式
        cipher.init(Cipher.DECRYPT_MODE, deskey, zeroIv);
        // 执行解密操作
        return cipher.doFinal(cipherText);

    }
}
