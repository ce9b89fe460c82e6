package com.cytavel.gateway.enviroment.ecotaxi;

import com.cytavel.gateway.core.config.BaseEnvironment;
import com.cytavel.gateway.core.config.Endpoint;
import com.cytavel.gateway.core.config.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

/**
 * Ecotaxi environment: servers are full https URLs and no TCP channel is set (empty host, port
 * -1).
 */
public class EcotaxiEnvironment extends BaseEnvironment {

    public EcotaxiEnvironment(String bizKey) {
        super("com.cytavel.ecotaxi", bizKey, new H5Environment(bizKey));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevConfig() {
        return Endpoint.create("https://fat-ecotaxiapi.mobility.example","",
                -1,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatConfig() {
        return Endpoint.create("https://fat-ecotaxiapi.mobility.example","",
                -1,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatConfig() {
        return Endpoint.create("https://uat-ecotaxiapi.mobility.example","",
                -1,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatConfig() {
        return Endpoint.create("https://uat-ecotaxiapi.mobility.example","",
                -1,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreConfig() {
        return Endpoint.create("https://pre-ecotaxiapi.mobility.example","",
                -1,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProdConfig() {
        return Endpoint.create("https://ecotaxiapi.mobility.example","",
                -1,
                "https://ubt.mobility.example/yukon_logging");
    }
    @Override
    protected String getApiBaseUrl() {
        return currentEndpoint.getServerUrl() + "/api";
    }
    /**
     * dev, devTest and fat count as dev; anything else, including null, is false.
     */
    public boolean isDevEnvironment() {
        return "dev".equals(environment) || "devTest".equals(environment) || "fat".equals(environment);
    }
    @Override
    protected String getBizType() {
        return BizTypeEnum.ECOTAXI.getBizType();
    }
}
