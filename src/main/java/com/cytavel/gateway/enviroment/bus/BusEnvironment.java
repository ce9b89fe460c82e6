package com.cytavel.gateway.enviroment.bus;

import com.cytavel.gateway.core.config.BaseEnvironment;
import com.cytavel.gateway.core.config.Endpoint;
import com.cytavel.gateway.core.config.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

/**
 * Bus environment: servers are full URLs with scheme, and no TCP channel is configured (empty
 * host, port -1).
 */
public class BusEnvironment extends BaseEnvironment {

    public BusEnvironment(String bizKey) {
        super("com.cytavel.bus", bizKey, new H5Environment(bizKey));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevConfig() {
        return Endpoint.create("http://203.0.113.10:13030","",
                -1,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatConfig() {
        return Endpoint.create("https://fat-busgw.mobility.example","",
                -1,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatConfig() {
        return Endpoint.create("https://uat-busgw.mobility.example","",
                -1,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatConfig() {
        return Endpoint.create("https://uat-busgw.mobility.example","",
                -1,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreConfig() {
        return Endpoint.create("https://pre-busgw.mobility.example","",
                -1,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProdConfig() {
        return Endpoint.create("https://busgogw.mobility.example","",
                -1,
                "https://ubt.mobility.example/yukon_logging");
    }

    /**
     * Counts fat as a dev environment too; only dev, devTest and fat match, and a null environment
     * yields false.
     */
    public boolean isDevEnvironment() {
        return "dev".equals(environment) || "devTest".equals(environment) || "fat".equals(environment);
    }

    @Override
    protected String getApiBaseUrl() {
        return currentEndpoint.getServerUrl() + "/api";
    }
    @Override
    protected String getBizType() {
        return BizTypeEnum.BUS.getBizType();
    }
}
