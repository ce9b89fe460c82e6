/*
 * Configures the marketing business on the shared H5Environment. It overrides the per-stage
 * endpoint hooks with bare API hostnames, a TCP host, port 8000 and a logging URL for each stage.
 * isTestEnvironment classifies the environment key. There is no getApiUrl override, so the API URL
 * comes from BaseEnvironment, unlike the https-host environments that append "/api".
 */
package com.cytavel.gateway.enviroment.marketing;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class MarketingEnvironment extends BaseEnvironment {

    public MarketingEnvironment(String environment) {
        super("com.cytavel.marketing", environment, new H5Environment(environment));
        // register receives this only after super completes. Constructing another instance
        // registers it as well.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-marketingapi.ridehub.example", "devtcp.gateway.example", 8000, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-marketingapi.ridehub.example", "fat.tcp.transit.example", 8000, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-marketingapi.ridehub.example", "uat.tcp.transit.example", 8000, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat has its own API host here but shares the uat logging URL.
        return Endpoint.create("vuat-marketingapi.ridehub.example", "vuat.tcp.transit.example", 8000, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-marketingapi.ridehub.example", "pre-tcp.ridehub.example", 8000, "https://pre-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("marketingapi.ridehub.example", "tcp.transit.example", 8000, "https://ubt.ridehub.example/yukon_logging");
    }

    /**
     * 是否为测试环境
     *
     * @return true:测试环境  false:非测试环境
     */
    public boolean isTestEnvironment() {
        // dev, devTest and fat give true. Every other key, including uat, vuat, pre, pro and null,
        // gives false.
        return "dev".equals(environment)
                || "devTest".equals(environment)
                || "fat".equals(environment);
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.MARKETING.getBizType();
    }
}
