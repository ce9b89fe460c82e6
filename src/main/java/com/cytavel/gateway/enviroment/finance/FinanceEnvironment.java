/*
 * Provides the finance service's endpoints for each tier and registers each new instance with the
 * EnvironmentFactory singleton. The superclass receives "com.cytavel.finance", the key and an
 * H5Environment made from that key. Each tier method builds a new Endpoint from a host, a relay
 * host, port 8000 and a logging URL. getApiBaseUrl returns the base class's value unchanged, and
 * getBizType uses FINANCE.
 */
package com.cytavel.gateway.enviroment.finance;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class FinanceEnvironment extends BaseEnvironment {

    public FinanceEnvironment(String bizKey) {
        super("com.cytavel.finance", bizKey, new H5Environment(bizKey));
        // Runs only after super(...), as Java requires; every construction registers this instance
        // once.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected String getApiBaseUrl() {
        // Only delegates, so the API base URL is the BaseEnvironment result with no "/api" suffix
        // added.
        return super.getApiBaseUrl();
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return Endpoint.create("dev-gwfinance.mobility-cn.example", "tcp.legacy.example", 8000,
                "https://dev-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("fat-gwfinance.mobility.example", "fat.tcp.relay.example", 8000,
                "https://fat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("uat-gwfinance.mobility.example", "uat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // vuat shares the uat host and logging URL; only the relay host differs.
        return Endpoint.create("uat-gwfinance.mobility.example", "vuat.tcp.relay.example", 8000,
                "https://uat-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("pre-gwfinance.mobility.example", "pre-tcp.mobility.example", 8000,
                "https://pre-ubt.mobility.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        return Endpoint.create("gwfinance.mobility.example", "tcp.relay.example", 8000,
                "https://ubt.mobility.example/yukon_logging");
    }


    @Override
    protected String getBizType() {
        // The FINANCE constant keeps this apart from FinanceApiEnvironment, which uses
        // FINANCE_API.
        return BizTypeEnum.FINANCE.getBizType();
    }
}
