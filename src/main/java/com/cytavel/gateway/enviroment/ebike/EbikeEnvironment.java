/*
 * Supplies the ebike service's endpoints per deployment tier and registers each instance with the
 * EnvironmentFactory singleton during construction. The superclass gets "com.cytavel.ebike", the
 * key and an H5Environment built from the same key. Each tier method builds a new Endpoint from an
 * emoped host, a relay host, port 8000 and a logging URL. The biz type comes from the EBIKE
 * constant.
 */
package com.cytavel.gateway.enviroment.ebike;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class EbikeEnvironment extends BaseEnvironment {

    public EbikeEnvironment(String key) {
        super("com.cytavel.ebike", key, new H5Environment(key));
        // Called after super(...) returns, since Java allows nothing before that call; every
        // construction registers once.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected String getBizType() {
        // Editing the EBIKE constant in BizTypeEnum changes this value for every ebike instance.
        return BizTypeEnum.EBIKE.getBizType();
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-emoped.mobility.example", "tcp.legacy.example", 8000,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-emoped.mobility.example", "fat.tcp.relay.example", 8000,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-emoped.mobility.example", "uat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat uses the same host as the bike environment's vuat tier, not an emoped host, and
        // logs to the uat URL.
        return Endpoint.create("vuat-api.mobility.example", "vuat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-emoped.mobility.example", "pre-tcp.mobility.example", 8000,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("emoped.mobility.example", "tcp.relay.example", 8000,
                "https://ubt.mobility.example/yukon_logging");
    }
}
