/*
 * The station environment uses the platform's stage endpoints on its own host, with the common H5
 * pages, and registers under the station biz type.
 */
package com.cytavel.gateway.enviroment.station;

import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;
import com.cytavel.gateway.enviroment.platform.PlatformEnvironment;

/**
 * Battery-station gateway, on the platform gateway's stage scheme.
 */
public class StationEnvironment extends PlatformEnvironment {

    public StationEnvironment(String environment) {
        super("com.cytavel.station", environment, new H5Environment(environment));
    }

    @Override
    protected String getHost() {
        // Each stage puts its prefix before this host; production uses the host bare.
        return "station.ridehub.example";
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.STATION.getBizType();
    }
}
