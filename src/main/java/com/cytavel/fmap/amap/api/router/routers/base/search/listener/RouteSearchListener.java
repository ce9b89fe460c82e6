package com.cytavel.fmap.amap.api.router.routers.base.search.listener;

import com.cytavel.fmap.amap.api.router.routers.base.operate.IRouteOperate;
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.SearchResult;

/**
 * Gets a search outcome; onSuccess also receives the operate object that was attached to the
 * search.
 */
public interface RouteSearchListener {
    void onSuccess(SearchResult result, IRouteOperate operate);

    void onFail();
}
