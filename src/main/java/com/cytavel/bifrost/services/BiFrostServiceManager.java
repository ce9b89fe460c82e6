/*
 * Resolves IBifrostService through the router on every call and falls back to one shared dynamic
 * proxy when no service is registered, so callers never receive null.
 */
package com.cytavel.bifrost.services;

import com.cytavel.router.Router;

import java.lang.reflect.Proxy;

/**
 * Hands out the mini-program container's service that a module registered with the router. The
 * container (Alibaba Ariver / mPaaS) is not in this build: without a registered service the
 * answer is a container that opens nothing, for which no url is a container url.
 */
public final class BiFrostServiceManager {

    private static final IBifrostService NO_CONTAINER = (IBifrostService) Proxy.newProxyInstance(
            IBifrostService.class.getClassLoader(), new Class<?>[]{IBifrostService.class},
            (proxy, method, args) -> {
                // Object methods keep identity semantics: equals is true only for the same proxy,
                // hashCode is the identity hash, and toString returns a fixed name.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "NoContainer";
                }
                // Every interface method does nothing and answers false when it returns primitive
                // boolean, otherwise null.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });

    private BiFrostServiceManager() {
    }

    public static IBifrostService getBiFrostService() {
        // The lookup runs on every call, so a service registered later takes the place of the
        // fallback.
        IBifrostService service = Router.getService(IBifrostService.class);
        return service != null ? service : NO_CONTAINER;
    }
}
