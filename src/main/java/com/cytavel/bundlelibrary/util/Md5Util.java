/*
 * Returns the MD5 digest of a string's bytes, using the platform default charset, as lowercase hex
 * with two characters per byte.
 */
package com.cytavel.bundlelibrary.util;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String originalStr) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] results = md5.digest(originalStr.getBytes());
            for (byte result : results) {
                // The 0xff mask maps negative bytes to 0 to 255. Single-digit values get a leading
                // zero, so a byte of 10 becomes "0a".
                String temp = Integer.toHexString(result & 0xff);
                if (temp.length() < 2) {
                    sb.append("0");
                }
                sb.append(temp);
            }
        } catch (Exception e) {
            // On any exception, including a null input, the stack trace is printed and whatever
            // has been appended so far is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
