/*
 * Jackson data holder for one map polyline: its points, stroke style, dash settings and optional
 * textures; unknown JSON keys are skipped on read.
 */
package com.cytavel.fmap.protocol.map.beans.polyline;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapPolylineParams {
    public String id;
    public List<MopedMapPointBean> pointList; //折线点集合
    public String tag;
    public double width;
    public String color;
    public double zIndex;
    /**
     * Defaults to dashed when the JSON omits this key.
     */
    public boolean dottedLine = true;
    public int dottedLineType;//虚线类型

    public List<MopedMapIConBean> customTextureList;//自定义轨迹纹理数据
    public List<Integer> customTextureIndex;//自定义轨迹纹理，点纹理索引数据
    public boolean isUseTexture = false;//是否使用纹理
}
