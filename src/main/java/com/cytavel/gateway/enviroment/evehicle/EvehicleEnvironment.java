/*
 * Provides the evehicle service's endpoints per tier and registers each instance with the
 * EnvironmentFactory singleton during construction. Unlike the other services, it hands the
 * superclass an EvehicleH5Environment, whose H5 URL is one fixed string for every tier. Each tier
 * method returns a new Endpoint from a rapi host, a relay host, port 8000 and a logging URL.
 * isDevEnvironment reads the inherited environment field, and getBizType uses the EVEHICLE
 * constant.
 */
package com.cytavel.gateway.enviroment.evehicle;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;

public class EvehicleEnvironment extends BaseEnvironment {

    public EvehicleEnvironment(String key) {
        // The H5 object is built from the same key before registration, because Java lets nothing
        // run ahead of super(...).
        super("com.cytavel.evehicle", key, new EvehicleH5Environment(key));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("newdev-rapi.mobility.example", "tcp.legacy.example", 8000,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-rapi.mobility.example", "fat.tcp.relay.example", 8000,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-rapi.mobility.example", "uat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat shares the uat host and logging URL and differs only in its relay host.
        return Endpoint.create("uat-rapi.mobility.example", "vuat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-rapi.mobility.example", "pre-tcp.mobility.example", 8000,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("rapi.mobility.example", "tcp.relay.example", 8000,
                "https://ubt.mobility.example/yukon_logging");
    }


    public boolean isDevEnvironment() {
        // Returns true for "dev", "devTest" and "fat" only; calling equals on the literals makes a
        // null environment give false.
        return "dev".equals(environment) || "devTest".equals(environment) || "fat".equals(environment);
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.EVEHICLE.getBizType();
    }
}
