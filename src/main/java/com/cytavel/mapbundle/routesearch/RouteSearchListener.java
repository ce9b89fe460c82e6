/*
 * Receives route search outcomes. onResult gets distance and duration together with the callback
 * that handled the route, and the ride and walk searches call onStart when a search fails.
 */
package com.cytavel.mapbundle.routesearch;

import com.cytavel.mapbundle.routesearch.callback.RouteCallback;
import com.cytavel.mapbundle.routesearch.entity.SearchResult;

public interface RouteSearchListener {

    /**
     * RouteSearch开始
     * */
    void onStart();

    /**
     * 收到路径结果
     * @param result 结果
     * @param callback 回调
     * */
    void onResult(SearchResult result, RouteCallback callback);

}
