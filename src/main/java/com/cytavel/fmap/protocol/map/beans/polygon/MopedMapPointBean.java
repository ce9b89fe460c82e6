/*
 * Latitude and longitude pair used across the circle, polygon and map beans.
 */
package com.cytavel.fmap.protocol.map.beans.polygon;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapPointBean {
  public double latitude; //纬度
  public double longitude; //经度
}
