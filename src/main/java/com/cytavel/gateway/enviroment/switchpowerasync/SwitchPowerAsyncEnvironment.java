/*
 * The switch-power asynchronous environment uses the platform stage scheme on its own host and
 * replaces the API path that the platform adds.
 */
package com.cytavel.gateway.enviroment.switchpowerasync;

import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;
import com.cytavel.gateway.enviroment.platform.PlatformEnvironment;

/**
 * Battery-swap asynchronous gateway: the switch-power host under "/switchpower/async" instead of "/api".
 */
public class SwitchPowerAsyncEnvironment extends PlatformEnvironment {

    public SwitchPowerAsyncEnvironment(String environment) {
        super("com.cytavel.switchpower.async", environment, new H5Environment(environment));
    }

    @Override
    protected String getHost() {
        return "switchpowerapi.ridehub.example";
    }

    @Override
    protected String getApiBaseUrl() {
        // Overriding this level also changes getApiUrl and getBaseUrl, which build on it, so
        // server address S gives the base S/switchpower/async.
        return getServerUrl() + "/switchpower/async";
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.SWITCHPOWERASYNC.getBizType();
    }
}
