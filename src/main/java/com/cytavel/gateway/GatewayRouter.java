package com.cytavel.gateway;

import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.BizUrls;

/**
 * Routes the business types that have no gateway of their own (those with a biz tag in BizUrls)
 * through the platform gateway of the current environment, under their tag.
 */
public class GatewayRouter {

    private static final GatewayRouter INSTANCE = new GatewayRouter();

    public static GatewayRouter getInstance() {
        return INSTANCE;
    }

    /**
     * The address of a tagged business type: the platform base address followed by the tag.
     */
    public String route(String bizType) {
        String base = GatewayManager.getInstance().getEnvironment(BizTypeEnum.PLATFORM.getBizType()).getBaseUrl();
        return base + "/" + BizUrls.getBizTag(bizType);
    }
}
