/*
 * Camera update request: zoom level, target point and flags for moving, default zoom and
 * animation.
 */
package com.cytavel.fmap.protocol.map.beans.map;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;

/**
 * 地图状态
 */
public class MopedMapUpdateParamsBean {
  public int zoomLevel;
  public MopedMapPointBean point;
  public boolean isMoveToCurrPoint;
  public boolean isZoomDefaultLevel;
  public boolean isCancelAnimation = false;
}
