/*
 * Polygon description with points, colours, stroke width and layer, read by Jackson with unknown
 * fields skipped; getPoints converts the points for the map.
 */
package com.cytavel.fmap.protocol.map.beans.polygon;

import com.cytavel.fmap.protocol.map.common.bean.HBLatLng;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapCoverBean {
  public String tag;//Polygon的tag，对一组Polygon设置统一的tag
  public String id; //唯一标识
  public List<MopedMapPointBean> points;//点集合
  public String strokeColor;//描边的颜色
  public String fillColor;//填充颜色
  public int strokeWidth;//描边的宽度
  public int zIndex;//图层


  /**
   * Builds a new array of fresh HBLatLng objects on each call, copying latitude and longitude per
   * point; null or empty points give an empty array, never null.
   */
  public HBLatLng[] getPoints() {
    if (isLegal()) {
      HBLatLng[] latLngs = new HBLatLng[points.size()];
      for (int i = 0; i < points.size(); i++) {
        HBLatLng latLng = new HBLatLng();
        latLng.setLatitude(points.get(i).latitude);
        latLng.setLongitude(points.get(i).longitude);
        latLngs[i] = latLng;
      }
      return latLngs;
    }
    return new HBLatLng[0];
  }

  /**
   * 判断数据是否合法
   */
  public boolean isLegal() {
    return points != null && points.size() > 0;
  }
}
