/*
 * One heatmap point for MopedMapHeatmapBean: a position with an intensity weight; unknown fields
 * skipped.
 */
package com.cytavel.fmap.protocol.map.beans.polygon;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapWeightedPointBean {
    public double latitude; //纬度
    public double longitude; //经度
    public double intensity;//强度，强度越大，颜色越靠近渐变色的终点颜色
}
