/*
 * One map marker: text and style, icons per state, position and anchor, info window settings,
 * click and animation flags and extra data maps. Jackson skips unknown fields; cloneBean copies
 * part of another instance into this one.
 */
package com.cytavel.fmap.protocol.map.beans.marker;

import com.cytavel.fmap.protocol.map.common.MopedMapTextCommonStyle;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapRectangleBean;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapMarkBean {

  //标记
  public String tag;
  //唯一标识
  public String id;
  //要显示的文字
  public String text;
  // 最大容纳文字的行数
  public int maxTextLine;
  //文字的样式
  public MopedMapTextCommonStyle textStyle;
  //标记的默认显示图标
  public MopedMapIConBean defaultIconPath;
  //标记的显示图标
  public MopedMapIConBean iconPath;
  //标记的选中显示图标
  public MopedMapIConBean selectedIconPath;
  public double lat;
  public double lng;
  public float anchorX;
  public float anchorY;
  /**
   * 是否显示infoWindow， true表示显示； false表示不显示
   */
  public boolean isInfoWindowEnable;
  public MopedMapIConBean customInfoWindow;
  public MopedMapRectangleBean customInfoWindowClickArea;
  //infoWindow背景图片存储路径
  public String infoWindowBgIcon;
  //是否可以点击
  public boolean isClickable;
  //Marker 左右侧数据
  public Map<String, Object> obj;
  //Marker 跳转页面携带的数据
  public Map<String, ?> dataBundle;
  public float zIndex;
  public boolean isShowAnim;

  /**
   * Kept as fmap_marker_anim_default when the JSON has no animType.
   */
  public String animType = "fmap_marker_anim_default";
  //是否选中
  public boolean isSelected;

  public MopedMapIConBean getIconPath() {
    return iconPath;
  }

  /**
   * 判断数据的可用性
   */
  public boolean isLegal() {
    return lat >= 0 && lng >= 0;
  }

  /**
   * Returns null without changing this when param is null, otherwise this. id, textStyle,
   * customInfoWindow, customInfoWindowClickArea, infoWindowBgIcon, dataBundle, zIndex and animType
   * are not copied; icon beans and obj are shared references.
   */
  public MopedMapMarkBean cloneBean(MopedMapMarkBean param) {
    if (param == null) {
      return null;
    }
    this.tag = param.tag;
    this.text = param.text;
    this.maxTextLine = param.maxTextLine;
    this.defaultIconPath = param.defaultIconPath;
    this.iconPath = param.iconPath;
    this.selectedIconPath = param.selectedIconPath;
    this.lat = param.lat;
    this.lng = param.lng;
    this.anchorX = param.anchorX;
    this.anchorY = param.anchorY;
    this.isInfoWindowEnable = param.isInfoWindowEnable;
    this.isClickable = param.isClickable;
    this.isShowAnim = param.isShowAnim;
    this.isSelected = param.isSelected;
    this.obj = param.obj;

    return this;
  }
}
