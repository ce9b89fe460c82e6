/*
 * Read by Jackson with unknown fields skipped; imageByteList carries the window image's data as
 * ints.
 */
package com.cytavel.fmap.protocol.map.beans.marker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 自定义InfoWindow的可点击区域的坐标模型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapMarkCusInfoWinBean {

  public int startX;
  public int startY;
  public int endX;
  public int endY;
  public int[] imageByteList;
}
