/*
 * Configures the hitch business. Unlike the TCP-style environments, it uses HitchH5Environment for
 * web pages and builds each stage's Endpoint from an https host, with an empty TCP host and port
 * -1. getApiUrl appends "/api" to the endpoint's host, and isTestEnvironment sorts environment
 * keys into test and non-test.
 */
package com.cytavel.gateway.enviroment.hitch;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;

public class HitchEnvironment extends BaseEnvironment {

    public HitchEnvironment(String environment) {
        super("com.cytavel.hitch", environment, new HitchH5Environment(environment));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        // Every Endpoint here passes "" and -1 in the TCP host and port positions, so only the
        // https host and the logging URL carry values.
        return Endpoint.create("https://newdev-taxigw.ridehub.example", "", -1, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("https://fat-taxiapi.ridehub.example", "", -1, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("https://uat-taxiapi.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat reuses the uat host and logging URL unchanged.
        return Endpoint.create("https://uat-taxiapi.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("https://pre-taxiapi.ridehub.example", "", -1, "https://pre-ubt.ridehub.example/yukon_logging");
    }


    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("https://taxiapi.ridehub.example", "", -1, "https://ubt.ridehub.example/yukon_logging");
    }

    //接口地址：域名加 /api
    @Override
    protected String getApiUrl() {
        return endpoint.getHost() + "/api";
    }

    /**
     * 是否为测试环境
     *
     * @return true:测试环境  false:非测试环境
     */
    public boolean isTestEnvironment() {
        // dev, devTest and fat give true. uat, vuat, pre, pro, any other key and null give false,
        // because the literal is the receiver of equals.
        return "dev".equals(environment)
                || "devTest".equals(environment)
                || "fat".equals(environment);
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.HITCH.getBizType();
    }
}
