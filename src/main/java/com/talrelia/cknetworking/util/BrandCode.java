/*
 * Maps a device brand name to the two-digit code sent in device-info requests. Matching ignores
 * case but is otherwise exact, tried against each known brand in turn. Null or empty input, and
 * any name that matches none, give "00".
 */
package com.talrelia.cknetworking.util;

import android.text.TextUtils;

/**
 * 设备品牌代码映射工具
 */
public class BrandCode {

    public static final String BRAND_NEXUS = "nexus";
    public static final String BRAND_PIXEL = "pixel";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_HUAWEI = "huawei";
    public static final String BRAND_OPPO = "oppo";
    public static final String BRAND_VIVO = "vivo";
    public static final String BRAND_MEIZU = "meizu";
    public static final String BRAND_HONOR = "honor";
    public static final String BRAND_SMARTISAN = "smartisan";
    public static final String BRAND_REDMI = "redmi";
    public static final String BRAND_ZTE = "zte";

    /**
     * Codes are two characters so they fit the two-byte brand field of DeviceInfoProtocol.
     */
    public static final String CODE_UNKNOWN = "00";
    public static final String CODE_NEXUS = "01";
    public static final String CODE_PIXEL = "02";
    public static final String CODE_XIAOMI = "03";
    public static final String CODE_HUAWEI = "04";
    public static final String CODE_OPPO = "05";
    public static final String CODE_VIVO = "06";
    public static final String CODE_MEIZU = "07";
    public static final String CODE_HONOR = "08";
    public static final String CODE_SMARTISAN = "09";
    public static final String CODE_REDMI = "10";
    public static final String CODE_ZTE = "11";
    public static final String CODE_OTHER = "99";

    /**
     * Example: "Xiaomi" and "XIAOMI" both give "03", "Redmi" gives "10", while "Xiaomi Inc"
     * matches nothing and gives "00".
     */
    public static String toCode(String brand) {
        // TextUtils.isEmpty treats null and "" alike, so a missing brand still gets a code instead
        // of a NullPointerException.
        if (TextUtils.isEmpty(brand)) {
            return CODE_UNKNOWN;
        }
        if (BRAND_NEXUS.equalsIgnoreCase(brand)) {
            return CODE_NEXUS;
        }
        if (BRAND_PIXEL.equalsIgnoreCase(brand)) {
            return CODE_PIXEL;
        }
        if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
            return CODE_XIAOMI;
        }
        if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {
            return CODE_HUAWEI;
        }
        if (BRAND_OPPO.equalsIgnoreCase(brand)) {
            return CODE_OPPO;
        }
        if (BRAND_VIVO.equalsIgnoreCase(brand)) {
            return CODE_VIVO;
        }
        if (BRAND_MEIZU.equalsIgnoreCase(brand)) {
            return CODE_MEIZU;
        }
        if (BRAND_HONOR.equalsIgnoreCase(brand)) {
            return CODE_HONOR;
        }
        if (BRAND_SMARTISAN.equalsIgnoreCase(brand)) {
            return CODE_SMARTISAN;
        }
        if (BRAND_REDMI.equalsIgnoreCase(brand)) {
            return CODE_REDMI;
        }
        if (BRAND_ZTE.equalsIgnoreCase(brand)) {
            return CODE_ZTE;
        }
        return CODE_UNKNOWN;
    }
}
