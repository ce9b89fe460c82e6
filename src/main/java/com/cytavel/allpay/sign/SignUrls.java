/*
 * Builds the addresses that SignAndGrantActivity matches result intents against by appending fixed
 * paths to the scheme path from the current AllPay configuration. The configuration is read again
 * on every call.
 */
package com.cytavel.allpay.sign;

import com.cytavel.allpay.init.AllPayConfig;
import com.cytavel.allpay.init.AllPayConfigManager;
import com.cytavel.allpay.init.SchemePayConfig;

public class SignUrls {

    private static String getSchemeBase() {
        AllPayConfig config = AllPayConfigManager.INSTANCE.getConfig();
        if (config != null) {
            SchemePayConfig schemeConfig = config.getSchemePayConfig();
            if (schemeConfig != null) {
                return schemeConfig.getSchemePath();
            }
        }
        // With no config or no scheme config, every URL reduces to its bare path. For example,
        // getSignUrl() then returns "/sign".
        return "";
    }

    public static String getSignSuccessUrl() {
        return getSchemeBase() + "/paysign/success";
    }

    public static String getSignFailUrl() {
        return getSchemeBase() + "/paysign/fail";
    }

    public static String getWebSignUrl() {
        return getSchemeBase() + "/web_sign_ali";
    }

    public static String getSignUrl() {
        return getSchemeBase() + "/sign";
    }
}
