/*
 * The taxi environment swaps in its own host and its own H5 environment; the stage prefixes, log
 * address and registration come from PlatformEnvironment.
 */
package com.cytavel.gateway.enviroment.h5;

import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.platform.PlatformEnvironment;

/**
 * Taxi gateway, with the taxi H5 pages, on the platform gateway's stage scheme.
 */
public class TaxiEnvironment extends PlatformEnvironment {

    public TaxiEnvironment(String environment) {
        // TaxiH5Env receives the same stage name, so the pages and the API follow one stage.
        super("com.cytavel.taxi", environment, new TaxiH5Env(environment));
    }

    @Override
    protected String getHost() {
        // Every stage endpoint is this host with the stage prefix in front of it, and production
        // uses the host bare.
        return "taxiapi.ridehub.example";
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.TAXI.getBizType();
    }
}
