/*
 * Builds gateway addresses and Retrofit instances for business types from the environments that
 * GatewayManager holds. route joins the platform environment's base address with the type's tag.
 * getRetrofit gives ServiceFactory a selector that asks GatewayManager for the address only when
 * the selector is queried. createRetrofit first turns a BizTypeEnum constant name into that
 * constant's biz type.
 */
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

    /**
     * An eagerly created singleton; the class keeps no state of its own.
     */
    private static final GatewayRouter INSTANCE = new GatewayRouter();

    public static GatewayRouter getInstance() {
        return INSTANCE;
    }

    /**
     * The address of a tagged business type: the platform base address followed by the tag.
     */
    public String route(String bizType) {
        // The base always comes from the platform environment, whatever bizType is; only the tag
        // depends on it, so platform base B and tag t give B/t.
        String base = GatewayManager.getInstance().getEnvironment(BizTypeEnum.PLATFORM.getBizType()).getBaseUrl();
        return base + "/" + BizUrls.getBizTag(bizType);
    }

    /**
     * A Retrofit whose requests go to the gateway address of this business type.
     */
    public Retrofit getRetrofit(final String bizType) {
        // The address is looked up inside url(), so it is worked out each time the selector is
        // asked, not when this method runs.
        return ServiceFactory.create(new BaseUrlSelector() {
            @Override
            public String url() {
                return GatewayManager.getInstance().resolveUrl(bizType);
            }

            @Override
            public void onTestFailed() {
            }
        });
    }

    /**
     * The Retrofit of a business gateway, given by its bizType or its BizTypeEnum name.
     */
    public Retrofit createRetrofit(String bizType) {
        // A string equal to a constant name, such as "TAXI", becomes that constant's biz type; any
        // other string goes to getRetrofit unchanged.
        for (BizTypeEnum e : BizTypeEnum.values()) {
            if (e.name().equals(bizType)) {
                return getRetrofit(e.getBizType());
            }
        }
        return getRetrofit(bizType);
    }
}
