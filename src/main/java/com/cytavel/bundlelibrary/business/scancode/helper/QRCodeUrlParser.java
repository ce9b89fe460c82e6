/*
 * Checks that a scanned URL points at the fixed host and pulls a code out of its query string,
 * trying the parameters n, m, e and x in that order. Two predicates report whether e or x is
 * present on that host. buildUrl makes the reverse form, with the content in n. Rejections surface
 * as QRCodeParseError.
 */
package com.cytavel.bundlelibrary.business.scancode.helper;

import android.net.Uri;
import android.text.TextUtils;

/**
 * <p>Description 二维码url解析器
 */

public class QRCodeUrlParser {

    private static final String HOST_DOMAIN = "qr.example";

    /**
     * Returns the first non-empty value among n, m, e and x. For example, ?m=A&n=B yields B,
     * because n is checked first. A wrong host, or all four parameters empty or absent, throws
     * with the same message.
     */
    public static String extractContent(String url){
        Uri uri = Uri.parse(url);
        if(!HOST_DOMAIN.equals(uri.getHost())){
            throw new QRCodeParseError("请扫描正确的二维码");
        }
        String paramN = uri.getQueryParameter("n");
        String paramM = uri.getQueryParameter("m");
        String paramE = uri.getQueryParameter("e");
        String paramX = uri.getQueryParameter("x");
        if(!TextUtils.isEmpty(paramN)){
            return paramN;
        }
        if(!TextUtils.isEmpty(paramM)){
            return paramM;
        }
        if(!TextUtils.isEmpty(paramE)){
            return paramE;
        }
        if(!TextUtils.isEmpty(paramX)){
            return paramX;
        }
        throw new QRCodeParseError("请扫描正确的二维码");
    }

    public static boolean hasEParameter(String url){
        Uri uri = Uri.parse(url);
        return HOST_DOMAIN.equals(uri.getHost()) && !TextUtils.isEmpty(uri.getQueryParameter("e"));
    }

    public static boolean hasXParameter(String url){
        Uri uri = Uri.parse(url);
        return HOST_DOMAIN.equals(uri.getHost()) && !TextUtils.isEmpty(uri.getQueryParameter("x"));
    }

    public static String buildUrl(String content){
        if(TextUtils.isEmpty(content)){
            throw new QRCodeParseError("二维码不能为空");
        }
        return "http://qr.example?n=" + content;
    }

}
