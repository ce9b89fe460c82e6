package com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.listener;

import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.IHLRouteOperate;
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult;

/**
 * @description 高德算路回调
 */
public interface HLRouteSearchListener {
    /**
     * 成功回调，返回的数据为对外的规范数据
     *
     * @param data
     * @param routeOperate
     */
    void onSuccess(HLSearchResult data, IHLRouteOperate routeOperate);

    /**
     * 失败回调
     */
    void onFail();
}
