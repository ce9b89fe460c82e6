/*
 * Configures the local-life business on the shared H5Environment. It overrides the per-stage
 * endpoint hooks with bare API hostnames, a TCP host, port 8000 and a logging URL for each stage.
 * After the base constructor returns, the constructor registers the instance with the
 * EnvironmentFactory singleton. Unlike the https-host environments, it keeps the base getApiUrl.
 */
package com.cytavel.gateway.enviroment.life;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class LifeEnvironment extends BaseEnvironment {

    public LifeEnvironment(String environment) {
        super("com.cytavel.life", environment, new H5Environment(environment));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.LIFE.getBizType();
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-local-life.ridehub.example", "devtcp.gateway.example", 8000, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-local-life.ridehub.example", "fat.tcp.transit.example", 8000, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-local-life.ridehub.example", "uat.tcp.transit.example", 8000, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat reuses the uat API host and the uat logging URL. Only the TCP host differs.
        return Endpoint.create("uat-local-life.ridehub.example", "vuat.tcp.transit.example", 8000, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        // pre uses the hyphenated TCP host pre-tcp, while fat, uat and vuat follow a dotted
        // stage.tcp pattern.
        return Endpoint.create("pre-local-life.ridehub.example", "pre-tcp.ridehub.example", 8000, "https://pre-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        // Production removes the stage prefix from every host and keeps port 8000.
        return Endpoint.create("local-life.ridehub.example", "tcp.transit.example", 8000, "https://ubt.ridehub.example/yukon_logging");
    }

}
