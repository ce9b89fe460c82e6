/*
 * Callback for the outcome of a route search: onSuccess carries the result and the route operate,
 * while onFail carries no detail.
 */
package com.cytavel.fmap.amap.api.router.routers.base.search.listener;

import com.cytavel.fmap.amap.api.router.routers.base.operate.IRouteOperate;
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult;

public interface RouteSearchListener {
    void onSuccess(HLSearchResult result, IRouteOperate operate);

    void onFail();
}
