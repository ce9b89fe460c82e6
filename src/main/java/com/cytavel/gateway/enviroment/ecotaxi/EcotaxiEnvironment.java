/*
 * Describes the ecotaxi service's endpoints per tier and registers the instance with the shared
 * EnvironmentFactory on construction. As in the bus environment, each tier passes a full https
 * URL, an empty relay host and port -1, so the URL alone carries scheme and host. getApiBaseUrl
 * appends "/api" to the endpoint's server URL. isDevEnvironment counts dev, devTest and fat as
 * development, and getBizType maps to the ECOTAXI constant.
 */
package com.cytavel.gateway.enviroment.ecotaxi;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class EcotaxiEnvironment extends BaseEnvironment {

    public EcotaxiEnvironment(String bizKey) {
        super("com.cytavel.ecotaxi", bizKey, new H5Environment(bizKey));
        // super(...) must run first in Java, so registration happens only after the base
        // constructor has received the name, key and H5 environment.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("https://fat-ecotaxiapi.mobility.example","",
                -1,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("https://fat-ecotaxiapi.mobility.example","",
                -1,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("https://uat-ecotaxiapi.mobility.example","",
                -1,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat reuses the uat host and uat logging URL, so editing the uat values alone leaves
        // this copy unchanged.
        return Endpoint.create("https://uat-ecotaxiapi.mobility.example","",
                -1,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("https://pre-ecotaxiapi.mobility.example","",
                -1,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("https://ecotaxiapi.mobility.example","",
                -1,
                "https://ubt.mobility.example/yukon_logging");
    }
    @Override
    protected String getApiBaseUrl() {
        // With a server URL U the result is U + "/api"; nothing checks for a trailing slash.
        return endpoint.getServerUrl() + "/api";
    }
    public boolean isDevEnvironment() {
        // The literals are the receivers of equals, so a null environment yields false; "uat" or
        // any other value yields false too.
        return "dev".equals(environment) || "devTest".equals(environment) || "fat".equals(environment);
    }
    @Override
    protected String getBizType() {
        return BizTypeEnum.ECOTAXI.getBizType();
    }
}
