/*
 * Describes the bus service's endpoints for each tier and registers the instance with the
 * EnvironmentFactory singleton when it is built. Unlike the relay-based services, every tier here
 * passes a full https or http URL as the first argument, an empty relay host and a port of -1.
 * getApiBaseUrl appends "/api" to the endpoint's server URL, and isDevEnvironment groups dev,
 * devTest and fat together.
 */
package com.cytavel.gateway.enviroment.bus;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class BusEnvironment extends BaseEnvironment {

    public BusEnvironment(String bizKey) {
        super("com.cytavel.bus", bizKey, new H5Environment(bizKey));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        // dev carries its port inside the URL string, while the separate port argument stays -1 as
        // in every other tier.
        return Endpoint.create("http://203.0.113.10:13030","",
                -1,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("https://fat-busgw.mobility.example","",
                -1,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("https://uat-busgw.mobility.example","",
                -1,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        return Endpoint.create("https://uat-busgw.mobility.example","",
                -1,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("https://pre-busgw.mobility.example","",
                -1,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("https://busgogw.mobility.example","",
                -1,
                "https://ubt.mobility.example/yukon_logging");
    }

    /**
     * The literals sit on the left of equals, so a null inherited environment gives false instead
     * of throwing; any value other than the three, such as "uat", also gives false.
     */
    public boolean isDevEnvironment() {
        return "dev".equals(environment) || "devTest".equals(environment) || "fat".equals(environment);
    }

    @Override
    protected String getApiBaseUrl() {
        // If the server URL is U, the result is U + "/api" with no slash handling, so a U ending
        // in "/" would yield "//api".
        return endpoint.getServerUrl() + "/api";
    }
    @Override
    protected String getBizType() {
        return BizTypeEnum.BUS.getBizType();
    }
}
