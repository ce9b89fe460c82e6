/*
 * Implements INavigatorOptApi by forwarding each call to HBRouteOpt. For planning and clearing it
 * supplies the MapManager and MopedMapCache held by the map container view.
 */
package com.cytavel.fmap.amap.api.router

import android.content.Context

import com.amap.api.services.core.AMapException
import com.cytavel.fmap.amap.MopedMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.func.INavigatorOptApi
import com.cytavel.fmap.protocol.map.beans.router.MopedMapNavigatorBean
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HBRouterOptApiImpl(
  val view: IHBFMapBaseView
) : INavigatorOptApi {

  /**
   * The cast throws ClassCastException unless the view is a MopedMapContainView, so routePath,
   * calculateRouteSearchResult and clearRoute all require that type.
   */
  private fun getContainView() = view as MopedMapContainView

  override fun navigator(
    context: Context,
    map: HBMap,
    method: String,
    params: List<MopedMapNavigatorBean>,
    callback: IHBMapApiCallback
  ) {
    // Navigation never touches the container view, so this call works with any IHBFMapBaseView.
    HBRouteOpt.navigator(context, params)
  }

  @Throws(AMapException::class)
  override fun routePath(
    context: Context,
    map: HBMap,
    method: String,
    params: MopedMapRouterParams?,
    callback: IHBMapApiCallback
  ) {
    getContainView().run {
      // run makes the cast view the receiver, so mapManager and getCache() resolve on it;
      // clearRoute reads the same cache, so it removes entries by id from the cache routePath was
      // given.
      HBRouteOpt.routePath(context, mapManager, getCache(), params, callback)
    }
  }

  @Throws(AMapException::class)
  override fun calculateRouteSearchResult(
    context: Context,
    map: HBMap,
    method: String,
    params: MopedMapRouterSearchParams?,
    callback: IHBMapApiCallback
  ) {
    getContainView().run {
      HBRouteOpt.calculateRouteSearchResult(context, mapManager, params, callback)
    }
  }

  override fun clearRoute(
    context: Context,
    map: HBMap,
    method: String,
    id: String,
    callback: IHBMapApiCallback
  ) {
    getContainView().run {
      HBRouteOpt.clearRoutePath(getCache(), id)
    }
  }

}
