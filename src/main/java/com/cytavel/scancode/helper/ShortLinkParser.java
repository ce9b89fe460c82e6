/*
 * Reads short links whose host is exactly HOST. parseText returns the first non-empty value among
 * the n, m, e and x query parameters, in that order, and throws QRCodeParseError otherwise. The
 * has… checks answer false rather than throwing. buildUrl makes an n-link that parseText reads
 * back.
 */
package com.cytavel.scancode.helper;

import android.net.Uri;
import android.text.TextUtils;

public class ShortLinkParser {
    private static final String HOST = "qr.example";

    public static String parseText(String text) {
        Uri uri = Uri.parse(text);

        String host = uri.getHost();

        if (!HOST.equals(host)) {
            throw new QRCodeParseError("请扫描正确的二维码");
        }

        String n = uri.getQueryParameter("n");
        String m = uri.getQueryParameter("m");
        String e = uri.getQueryParameter("e");
        String x = uri.getQueryParameter("x");
        // This order sets the priority: for example, ?m=abc&x=9 returns abc, because n is absent.
        if (!TextUtils.isEmpty(n)) {
            return n;
        }

        if (!TextUtils.isEmpty(m)) {
            return m;
        }

        if (!TextUtils.isEmpty(e)) {
            return e;
        }

        if (!TextUtils.isEmpty(x)) {
            return x;
        }

        throw new QRCodeParseError("请扫描正确的二维码");
    }

    public static boolean hasEParam(String text) {
        Uri uri = Uri.parse(text);
        String host = uri.getHost();

        //查看host是否符合条件
        if (!HOST.equals(host)) {
            return false;
        }

        return !TextUtils.isEmpty(uri.getQueryParameter("e"));
    }

    public static boolean hasXParam(String text) {
        Uri uri = Uri.parse(text);
        String host = uri.getHost();

        if (!HOST.equals(host)) {
            return false;
        }
        return !TextUtils.isEmpty(uri.getQueryParameter("x"));
    }

    public static String buildUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            throw new QRCodeParseError("二维码不能为空");
        }

        return "http://" + HOST + "?n=" + text;
    }
}
