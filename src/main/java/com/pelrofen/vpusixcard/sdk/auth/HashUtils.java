/*
 * Hashes a string with MessageDigest and returns the digest as lowercase hex; digest picks the
 * algorithm and toHex formats the bytes.
 */
package com.pelrofen.vpusixcard.sdk.auth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils
{
    /**
     * Calls digest once with empty text and the default algorithm and discards the result, so only
     * an exception would show.
     */
    public static void runSelfTest(String[] args)
    {
        HashUtils.digest("", "");
    }

    public static String digest(String text, String algorithm) {
        // getBytes uses the platform default charset, so the same text can hash differently where
        // charsets differ.
        byte[] buf = text.getBytes();
        // A null or empty name means SHA-256; an unknown name returns null instead of throwing.
        if (algorithm == null || algorithm.equals("")) {
            algorithm = "SHA-256";
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(buf);
            // Now calculate the hash
            byte[] digest = md.digest();
            String hex = toHex(digest);
            return hex;
        } catch (NoSuchAlgorithmException nsae) {
            return null;
        }
    }

    public static String toHex(byte[] data) {
        String hex = "";
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff makes negative bytes positive, so -1 gives "ff". The value 10
            // gives "a", which is padded to "0a", so every byte yields exactly two characters.
            String s = Integer.toHexString(data[i] & 0xff);
            if (s.length() == 1)
                hex += '0';
            hex += s;
        }
        return hex;
    }
}
