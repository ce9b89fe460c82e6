/*
 * Callback contract reporting whether a route request succeeded or failed, with an error code.
 */
package com.cytavel.router.callback;

import com.cytavel.router.RouteRequest;

public interface RouteCallback {

    void onSuccess(RouteRequest request);
    void onFailure(RouteRequest request, int errCode);

}
