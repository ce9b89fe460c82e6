/*
 * The trade environment uses the platform's stage endpoints on its own host, with the common H5
 * pages, and registers under the trade biz type.
 */
package com.cytavel.gateway.enviroment.trade;

import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;
import com.cytavel.gateway.enviroment.platform.PlatformEnvironment;

/**
 * Trade (orders and payment) gateway, on the platform gateway's stage scheme.
 */
public class TradeEnvironment extends PlatformEnvironment {

    public TradeEnvironment(String environment) {
        super("com.cytavel.trade", environment, new H5Environment(environment));
    }

    @Override
    protected String getHost() {
        // Each stage puts its prefix before this host; production uses the host bare.
        return "trade.ridehub.example";
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.TRADE.getBizType();
    }
}
