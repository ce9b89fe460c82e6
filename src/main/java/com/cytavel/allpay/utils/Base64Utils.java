/*
 * String helpers for Base64 encoding and decoding that map null or empty input to an empty string.
 */
package com.cytavel.allpay.utils;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Utils {

    public static String base64Encode(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        // Encodes the bytes from the platform default charset using the URL-safe alphabet, with no
        // line breaks.
        return Base64.encodeToString(string.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String base64Decode(String base64String) {
        if (TextUtils.isEmpty(base64String)) {
            return "";
        }

        // Decodes with the DEFAULT flags; input that is not valid Base64 makes Base64.decode
        // throw.
        return new String(Base64.decode(base64String, Base64.DEFAULT));
    }

}
