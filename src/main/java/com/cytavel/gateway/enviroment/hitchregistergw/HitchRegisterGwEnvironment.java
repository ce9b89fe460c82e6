/*
 * Configures the hitch registration gateway on the shared H5Environment. Each stage's Endpoint
 * takes an https host, an empty TCP host and port -1. getApiUrl appends "/api" to the endpoint's
 * host, and isTestEnvironment treats dev, devTest and fat as test stages. The constructor
 * registers the instance with the EnvironmentFactory singleton after the base constructor
 * finishes.
 */
package com.cytavel.gateway.enviroment.hitchregistergw;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class HitchRegisterGwEnvironment extends BaseEnvironment {

    public HitchRegisterGwEnvironment(String environment) {
        super("com.cytavel.hitchregistergw", environment, new H5Environment(environment));
        EnvironmentFactory.getInstance().register(this);
    }



    @Override
    protected Endpoint getDevEndpoint() {
        // The dev stage uses the fat gateway host together with the dev logging URL, so dev and
        // fat reach the same gateway.
        return Endpoint.create("https://fat-hitchregistergw.ridehub.example", "", -1, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("https://fat-hitchregistergw.ridehub.example", "", -1, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("https://uat-hitchregistergw.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat reuses the uat gateway host and uat logging URL.
        return Endpoint.create("https://uat-hitchregistergw.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("https://pre-hitchregistergw.ridehub.example", "", -1, "https://pre-ubt.ridehub.example/yukon_logging");
    }


    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("https://hitchregistergw.ridehub.example", "", -1, "https://ubt.ridehub.example/yukon_logging");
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
        // True only for dev, devTest and fat. A null environment gives false rather than throwing,
        // because each literal calls equals.
        return "dev".equals(environment)
                || "devTest".equals(environment)
                || "fat".equals(environment);
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.HICTHREGISTERGW.getBizType();
    }
}
