/*
 * Parameters for drawing a planned route: endpoints, icons, line style, zoom area and texture,
 * read from JSON with unknown keys skipped.
 */
package com.cytavel.fmap.protocol.map.beans.router;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapRouterParams {
    public MopedMapPointBean startPoint;//起点
    public MopedMapPointBean endPoint;//终点
    public boolean isShowStartIcon;//是否显示起点Marker
    public MopedMapIConBean startIcon;//起点icon
    public MopedMapIConBean endIcon;//终点icon
    public float zIndex;
    public float lineWight;//线宽
    public String lineColor;
    public List<Integer> padding;
    public String id;//路线规划唯一标识


    public List<MopedMapPointBean> zoomList; //缩放区域点集合
    /**
     * Zoom stays on when the JSON omits this key.
     */
    public boolean isZoom = true;//是否缩放
    public MopedMapIConBean textureIcon;//轨迹自定义纹理图
    /**
     * Boxed, so it stays null when the key is absent rather than defaulting to false.
     */
    public Boolean useTexture;
    //路线模式
    public int routeModel;
}
