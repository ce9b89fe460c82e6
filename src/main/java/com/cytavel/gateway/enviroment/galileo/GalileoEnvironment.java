/*
 * Configures the endpoints for the Galileo business type on the shared H5Environment. It overrides
 * BaseEnvironment's per-stage hooks for dev, fat, uat, vuat, pre and pro. Each hook builds an
 * Endpoint from a bare API hostname, a TCP host, port 8000 and a logging URL. The constructor
 * registers the finished instance with the EnvironmentFactory singleton.
 */
package com.cytavel.gateway.enviroment.galileo;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class GalileoEnvironment extends BaseEnvironment {

    public GalileoEnvironment(String environment) {
        super("com.cytavel.galileo", environment, new H5Environment(environment));
        // Registration runs only after super returns, so the base constructor has finished before
        // the factory receives this instance. Each new instance calls register again.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.GALILEO.getBizType();
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-abapi.ridehub-cn.example", "devtcp.gateway.example", 8000, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-abapi.ridehub-cn.example", "fat.tcp.transit.example", 8000, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-abapi.ridehub-cn.example", "uat.tcp.transit.example", 8000, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    /**
     * vuat reuses the uat API host and the uat logging URL. Only its TCP host differs.
     */
    @Override
    protected Endpoint getVuatEndpoint() {
        return Endpoint.create("uat-abapi.ridehub-cn.example", "vuat.tcp.transit.example", 8000, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-abapi.ridehub-cn.example", "pre-tcp.ridehub.example", 8000, "https://pre-ubt.ridehub.example/yukon_logging");
    }

    /**
     * Production drops the stage prefix from the API, TCP and logging hosts but keeps port 8000.
     */
    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("abapi.ridehub.example", "tcp.transit.example", 8000, "https://ubt.ridehub.example/yukon_logging");
    }

}
