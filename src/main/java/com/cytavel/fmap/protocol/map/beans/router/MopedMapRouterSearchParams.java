/*
 * Route search request: a route mode and two endpoints, read from JSON with unknown keys skipped.
 */
package com.cytavel.fmap.protocol.map.beans.router;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapRouterSearchParams {
    public int routeModel;
    public MopedMapPointBean startPoint;//起点
    public MopedMapPointBean endPoint;//终点


}
