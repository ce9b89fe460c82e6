/*
 * Holds the changebattery service's endpoints for each deployment tier and registers itself with
 * the shared EnvironmentFactory as it is built. The superclass receives
 * "com.cytavel.changebattery", the key and an H5Environment made from that key. Each tier method
 * returns a new Endpoint from a host, a relay host, port 8000 and a logging URL. isDevEnvironment
 * reads the inherited environment field, and getBizType ties the class to the SWITCHPOWER
 * constant.
 */
package com.cytavel.gateway.enviroment.changebattery;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class ChangeBatteryEnvironment extends BaseEnvironment {

    public ChangeBatteryEnvironment(String key) {
        super("com.cytavel.changebattery", key, new H5Environment(key));
        // Registration follows super(...), which Java requires first, so the factory gets an
        // instance whose constructor arguments were already passed up.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-switchpowerapi.mobility.example", "tcp.legacy.example", 8000,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-switchpowerapi.mobility.example", "fat.tcp.relay.example", 8000,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-switchpowerapi.mobility.example", "uat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat keeps its own host and relay but logs to the uat URL.
        return Endpoint.create("vuat-switchpowerapi.mobility.example", "vuat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-switchpowerapi.mobility.example", "pre-tcp.mobility.example", 8000,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("switchpowerapi.mobility.example", "tcp.relay.example", 8000,
                "https://ubt.mobility.example/yukon_logging");
    }


    public boolean isDevEnvironment() {
        // Returns true only for "dev", "devTest" or "fat"; a null environment gives false because
        // equals is called on the literals.
        return "dev".equals(environment) || "devTest".equals(environment) || "fat".equals(environment);
    }

    @Override
    protected String getBizType() {
        // The constant used is SWITCHPOWER, whose name differs from this class's name.
        return BizTypeEnum.SWITCHPOWER.getBizType();
    }
}
