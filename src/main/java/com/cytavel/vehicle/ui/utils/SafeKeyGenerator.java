/*
 * Turns a Glide Key into a fixed-length file name. The key writes itself into a SHA-256 digest,
 * and the 32-byte result becomes 64 hex characters.
 */
package com.cytavel.vehicle.ui.utils;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The file name a key has in Glide's disk cache: the SHA-256 of the key's bytes as lower-case hex.
 */
public class SafeKeyGenerator {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public String getSafeKey(Key key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            key.updateDiskCacheKey(digest);
            byte[] bytes = digest.digest();
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The mask clears the sign bits that Java's signed byte carries into the shift. A
                // byte of -93 shifts to -6, and & 0xF turns that into 10, giving 'a'; its low
                // nibble 3 gives '3'.
                out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[bytes[i] & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
