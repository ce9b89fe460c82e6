/*
 * Pairs one point with a polygon id; Jackson skips unknown JSON fields.
 */
package com.cytavel.fmap.protocol.map.beans.polygon;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapPointIncludeBean {
  public MopedMapPointBean point;//点的经纬度
  public String polygonId;//Polygon的唯一标识
}
