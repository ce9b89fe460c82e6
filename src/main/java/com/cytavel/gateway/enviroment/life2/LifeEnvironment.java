/*
 * Supplies the life business's gateway endpoints for six named environments, and registers each
 * new instance with the shared EnvironmentFactory. Each Endpoint holds an API host without a
 * scheme, a TCP host on port 8000 and a per-environment logging URL. The server URL and key
 * getters are not overridden here, so they are inherited from BaseEnvironment.
 */
package com.cytavel.gateway.enviroment.life2;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

/**
 * Per-environment gateway endpoints for the package "com.cytavel.life"; H5 settings come from an
 * H5Environment built with the same environment.
 */
public class LifeEnvironment extends BaseEnvironment
{
    public LifeEnvironment(String environment)
    {
        super("com.cytavel.life", environment, new H5Environment(environment));
        // Registration runs after super, so the factory receives an instance whose base
        // constructor has already taken the package name and environment.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected String getBizType()
    {
        // The business type comes from the shared enum rather than a literal, so it stays equal to
        // any other code reading BizTypeEnum.LIFE.
        return BizTypeEnum.LIFE.getBizType();
    }

    @Override
    protected Endpoint getDevEndpoint()
    {
        return Endpoint.create("dev-a.appgateway.example/rent/api", "legacy.testserver.example", 8000, "https://dev-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint()
    {
        return Endpoint.create("fat-a.appgateway.example/rent/api", "fat.tcp.tcpgateway.example", 8000, "https://fat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint()
    {
        return Endpoint.create("uat-a.appgateway.example/rent/api", "uat.tcp.tcpgateway.example", 8000, "https://uat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint()
    {
        // vuat reuses the uat API host and logging URL but keeps its own TCP host.
        return Endpoint.create("uat-a.appgateway.example/rent/api", "vuat.tcp.tcpgateway.example", 8000, "https://uat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint()
    {
        return Endpoint.create("pre-a.appgateway.example/rent/api", "pre-tcp.appgateway.example", 8000, "https://pre-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint()
    {
        // Production hosts drop the environment prefix; for example, fat-a.appgateway.example
        // becomes a.appgateway.example.
        return Endpoint.create("a.appgateway.example/rent/api", "tcp.tcpgateway.example", 8000, "https://ubt.appgateway.example/yukon_logging");
    }
}
