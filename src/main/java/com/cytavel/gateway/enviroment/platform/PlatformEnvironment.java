/*
 * The platform environment, and the base of the lines that share its stage scheme. Every stage
 * endpoint comes from one helper that puts the same prefix on the HTTP host and on the logging
 * address. Building any instance registers it in EnvironmentFactory under its getBizType, so each
 * subclass registers under its own key.
 */
package com.cytavel.gateway.enviroment.platform;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.BaseH5Environment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

/**
 * Platform gateway: the shared API host, also the fallback for business types without their own line. Stage hosts
 * carry the stage as a prefix (vuat shares uat); no TCP relay. The lines on the same gateway (station, trade, taxi,
 * switch-power async, car rental) extend it with their own host.
 */
public class PlatformEnvironment extends BaseEnvironment {

    public PlatformEnvironment(String environment) {
        // The platform's own public constructor, which uses the shared H5Environment.
        this("com.cytavel.platform", environment, new H5Environment(environment));
    }

    protected PlatformEnvironment(String packageName, String environment, BaseH5Environment config) {
        super(packageName, environment, config);
        // Registration happens after the superclass constructor has chosen the endpoint; a later
        // instance with the same biz type replaces this one in the factory.
        EnvironmentFactory.getInstance().register(this);
    }

    /** The production host; the other stages put "dev-", "fat-", "uat-" or "pre-" before it. */
    protected String getHost() {
        return "api.ridehub.example";
    }

    private Endpoint stageEndpoint(String prefix) {
        // Subclasses change only getHost, so the logging address keeps the same form for every
        // line and differs only by stage prefix.
        return Endpoint.create(prefix + getHost(), "", -1, "https://" + prefix + "ubt.ridehub.example/yukon_logging");
    }

    @Override
    protected Endpoint getDevEndpoint() {
        return stageEndpoint("dev-");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return stageEndpoint("fat-");
    }

    @Override
    protected Endpoint getUatEndpoint() {
        return stageEndpoint("uat-");
    }

    @Override
    protected Endpoint getVuatEndpoint() {
        return stageEndpoint("uat-");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return stageEndpoint("pre-");
    }

    @Override
    protected Endpoint getProEndpoint() {
        // Production uses an empty prefix, which gives the bare host and the bare logging host.
        return stageEndpoint("");
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.PLATFORM.getBizType();
    }
}
