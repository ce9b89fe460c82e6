/*
 * Defines the bike service's endpoints for each deployment tier and registers every new instance
 * with the shared EnvironmentFactory. The constructor passes the superclass the name
 * "com.cytavel.bike", the caller's key and a new H5Environment built from that same key. Each of
 * the six tier methods returns a fresh Endpoint built from a host, a relay host, port 8000 and a
 * logging URL. getBizType links the class to the BIKE constant of BizTypeEnum.
 */
package com.cytavel.gateway.enviroment.bike;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class BikeEnvironment extends BaseEnvironment {

    public BikeEnvironment(String key) {
        super("com.cytavel.bike", key, new H5Environment(key));
        // Java requires super(...) first, so registration can only follow it; each construction
        // calls register once with this instance.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("newdev-cyclegw.mobility.example", "tcp.legacy.example", 8000,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-cycle.mobility.example", "fat.tcp.relay.example", 8000,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-cycle.mobility.example", "uat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat has its own host and relay host but shares the uat logging URL.
        return Endpoint.create("vuat-api.mobility.example", "vuat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-cycle.mobility.example", "pre-tcp.mobility.example", 8000,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("cycle.mobility.example", "tcp.relay.example", 8000,
                "https://ubt.mobility.example/yukon_logging");
    }


    @Override
    protected String getBizType() {
        // The string comes from BizTypeEnum, so editing the BIKE constant there changes what this
        // returns.
        return BizTypeEnum.BIKE.getBizType();
    }
}
