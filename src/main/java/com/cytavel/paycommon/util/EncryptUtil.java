/*
 * Converts strings to and from URL-safe Base64 text without line breaks, and maps empty or null
 * input to an empty string in both directions.
 */
package com.cytavel.paycommon.util;

import android.text.TextUtils;
import android.util.Base64;

/**
 * 加密解密工具类
 */
public class EncryptUtil {

    /**
     * Base64 编码（URL 安全，不换行）
     */
    public static String base64EncodeStr(String str) {
        if (TextUtils.isEmpty(str)) return "";
        return Base64.encodeToString(str.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
    }

    /**
     * Base64 解码
     */
    public static String base64DecodedStr(String bytesToBeEncoded) {
        if (TextUtils.isEmpty(bytesToBeEncoded)) return "";
        // Mapping '-' and '_' back to '+' and '/' lets the default decoder read what
        // base64EncodeStr writes.
        return new String(Base64.decode(bytesToBeEncoded.replace('-', '+').replace('_', '/'), Base64.DEFAULT));
    }

}
