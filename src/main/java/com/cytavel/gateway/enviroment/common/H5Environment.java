/*
 * Supplies the H5 page settings shared by several business environments: it binds a fixed package
 * name to the given environment key, returns the common H5 root from H5Urls, and maps the
 * environment key to a suffix.
 */
package com.cytavel.gateway.enviroment.common;

import com.cytavel.gateway.core.env.BaseH5Environment;

public class H5Environment extends BaseH5Environment {

    public H5Environment(String environment) {
        super("com.cytavel.userform", environment);
    }

    @Override
    public String getH5Url() {
        return H5Urls.ebikeH5Url;
    }

    public String getEnvironmentSuffix() {
        String suffix = "";
        // A switch on a String throws NullPointerException when environment is null. "devTest"
        // shares the "dev" suffix, and "pro" or any unlisted key, such as "test", falls through to
        // the empty suffix.
        switch (environment) {
            case "dev":
            case "devTest":
                suffix = "dev";
                break;
            case "fat":
                suffix = "fat";
                break;
            case "pre":
                suffix = "pre";
                break;
            case "uat":
                suffix = "uat";
                break;
            case "vuat":
                suffix = "vuat";
                break;
            case "pro":
            default:
                suffix = "";//pro 模式下不需要添加后缀
                break;
        }
        return suffix;
    }

}
