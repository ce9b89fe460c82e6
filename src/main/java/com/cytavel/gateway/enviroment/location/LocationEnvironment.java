/*
 * Configures the location-based services business on the shared H5Environment. Each stage's
 * Endpoint takes an https host, an empty TCP host and port -1, and getApiUrl appends "/api" to the
 * endpoint's host. isTestEnvironment marks dev, devTest and fat as test stages. The constructor
 * registers the finished instance with the EnvironmentFactory singleton.
 */
package com.cytavel.gateway.enviroment.location;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class LocationEnvironment extends BaseEnvironment {

    public LocationEnvironment(String environment) {
        super("com.cytavel.location", environment, new H5Environment(environment));
        EnvironmentFactory.getInstance().register(this);
    }



    @Override
    protected Endpoint getDevEndpoint() {
        // dev reuses the fat host but keeps the dev logging URL.
        return Endpoint.create("https://fat-location-based-services.ridehub.example", "", -1, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("https://fat-location-based-services.ridehub.example","", -1, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        // uat, vuat and pre hosts sit on the ridehub-cn domain, while dev, fat and pro use
        // ridehub, so editing one stage's domain does not carry over to the others.
        return Endpoint.create("https://uat-location-based-services.ridehub-cn.example","", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        return Endpoint.create("https://uat-location-based-services.ridehub-cn.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("https://pre-location-based-services.ridehub-cn.example", "", -1, "https://pre-ubt.ridehub.example/yukon_logging");
    }


    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("https://location-based-services.ridehub.example", "", -1, "https://ubt.ridehub.example/yukon_logging");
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
        // dev, devTest and fat give true. uat, vuat, pre, pro, unknown keys and null give false.
        return "dev".equals(environment)
                || "devTest".equals(environment)
                || "fat".equals(environment);
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.LOCATION.getBizType();
    }
}
