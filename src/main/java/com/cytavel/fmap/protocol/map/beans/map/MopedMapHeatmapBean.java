/*
 * Heatmap input: weighted points with gradient stops, colours, transparency and radius; Jackson
 * skips unknown JSON fields when reading it.
 */
package com.cytavel.fmap.protocol.map.beans.map;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapWeightedPointBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapHeatmapBean {

    //热点
    public List<MopedMapWeightedPointBean> points;
    //渐变值设置
    public List<Float> gradientStartPoints;
    // 渐变颜色
    public List<String> gradientColor;
    //热力图的透明度
    public double transparency;
    // 当前热力图的半径
    public int radius;

}
