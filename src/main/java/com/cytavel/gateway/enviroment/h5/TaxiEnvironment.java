package com.cytavel.gateway.enviroment.h5;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;

/**
 * Taxi gateway, with the taxi H5 pages. Stage hosts carry the stage as a prefix (vuat shares uat); no TCP relay.
 */
public class TaxiEnvironment extends BaseEnvironment {

    public TaxiEnvironment(String environment) {
        super("com.cytavel.taxi", environment, new TaxiH5Env(environment));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-taxiapi.ridehub.example", "", -1, "https://dev-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-taxiapi.ridehub.example", "", -1, "https://fat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-taxiapi.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        return Endpoint.create("uat-taxiapi.ridehub.example", "", -1, "https://uat-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-taxiapi.ridehub.example", "", -1, "https://pre-ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("taxiapi.ridehub.example", "", -1, "https://ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.TAXI.getBizType();
    }
}
