/*
 * Describes the finance API service's endpoints per deployment tier and registers the instance
 * with the shared EnvironmentFactory once built. The superclass gets "com.cytavel.finance.api",
 * the key and an H5Environment built from that key. Each tier method returns a new Endpoint from a
 * host, a relay host, port 8000 and a logging URL. getApiBaseUrl keeps the base class's result,
 * and getBizType maps to FINANCE_API.
 */
package com.cytavel.gateway.enviroment.finance;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class FinanceApiEnvironment extends BaseEnvironment {

    public FinanceApiEnvironment(String bizKey) {
        super("com.cytavel.finance.api", bizKey, new H5Environment(bizKey));
        // Registration can only follow super(...), so it happens once the base constructor has its
        // three arguments.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected String getApiBaseUrl() {
        // Delegates unchanged, so the base URL is whatever BaseEnvironment builds, without the
        // "/api" suffix that the bus and ecotaxi classes add.
        return super.getApiBaseUrl();
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-api-gwfinance.mobility-con.example", "tcp.legacy.example", 8000,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-api-gwfinance.mobility.example", "fat.tcp.relay.example", 8000,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-api-gwfinance.mobility.example", "uat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat reuses the uat host and logging URL and changes only the relay host.
        return Endpoint.create("uat-api-gwfinance.mobility.example", "vuat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-api-gwfinance.mobility.example", "pre-tcp.mobility.example", 8000,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("api-gwfinance.mobility.example", "tcp.relay.example", 8000,
                "https://ubt.mobility.example/yukon_logging");
    }

    @Override
    protected String getBizType() {
        // The FINANCE_API constant keeps this separate from FinanceEnvironment, which uses
        // FINANCE.
        return BizTypeEnum.FINANCE_API.getBizType();
    }
}
