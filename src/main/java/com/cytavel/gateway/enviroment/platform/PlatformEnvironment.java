package com.cytavel.gateway.enviroment.platform;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

/**
 * Platform gateway: the shared API host, also the fallback for business types without their own line. Stage hosts carry the stage as a prefix (vuat shares uat); no TCP relay.
 */
public class PlatformEnvironment extends BaseEnvironment {

    public PlatformEnvironment(String environment) {
        super("com.cytavel.platform", environment, new H5Environment(environment));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-api.ridehub.example", "", -1, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-api.ridehub.example", "", -1, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-api.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        return Endpoint.create("uat-api.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-api.ridehub.example", "", -1, "https://pre-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("api.ridehub.example", "", -1, "https://ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.PLATFORM.getBizType();
    }
}
