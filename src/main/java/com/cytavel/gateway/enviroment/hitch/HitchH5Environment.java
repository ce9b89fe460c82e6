/*
 * Binds the hitch package name to the environment key and points H5 pages at the hitch root from
 * H5Urls instead of the shared root.
 */
package com.cytavel.gateway.enviroment.hitch;

import com.cytavel.gateway.core.env.BaseH5Environment;
import com.cytavel.gateway.enviroment.common.H5Urls;

public class HitchH5Environment extends BaseH5Environment {

    public HitchH5Environment(String environment) {
        super("com.cytavel.hitch", environment);
    }

    @Override
    public String getH5Url() {
        return H5Urls.hitchH5Url;
    }

}
