package com.cytavel.gateway.enviroment.switchpowerasync;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

/**
 * Battery-swap asynchronous gateway: the switch-power host under "/switchpower/async" instead of "/api". Stage hosts carry the stage as a prefix (vuat shares uat); no TCP relay.
 */
public class SwitchPowerAsyncEnvironment extends BaseEnvironment {

    public SwitchPowerAsyncEnvironment(String environment) {
        super("com.cytavel.switchpower.async", environment, new H5Environment(environment));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-switchpowerapi.ridehub.example", "", -1, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-switchpowerapi.ridehub.example", "", -1, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-switchpowerapi.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        return Endpoint.create("uat-switchpowerapi.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-switchpowerapi.ridehub.example", "", -1, "https://pre-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("switchpowerapi.ridehub.example", "", -1, "https://ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected String getApiBaseUrl() {
        return getServerUrl() + "/switchpower/async";
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.SWITCHPOWERASYNC.getBizType();
    }
}
