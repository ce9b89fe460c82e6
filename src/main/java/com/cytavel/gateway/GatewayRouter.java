package com.cytavel.gateway;

import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.BizUrls;
import com.cytavel.networking.http.core.BaseUrlSelector;
import com.cytavel.networking.http.core.ServiceFactory;

import retrofit2.Retrofit;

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

    /**
     * The Retrofit of a business gateway: its base URL is the gateway address of the business type
     * (given by its bizType or its BizTypeEnum name), through the app's network client.
     */
    public Retrofit createRetrofit(String bizType) {
        String type = bizType;
        for (BizTypeEnum e : BizTypeEnum.values()) {
            if (e.name().equals(bizType) || e.getBizType().equals(bizType)) {
                type = e.getBizType();
                break;
            }
        }
        final String url = BizUrls.getBizUrl(type);
        return ServiceFactory.create(new BaseUrlSelector() {
            @Override
            public String url() {
                return url;
            }

            @Override
            public void onTestFailed() {
            }
        });
    }
}
