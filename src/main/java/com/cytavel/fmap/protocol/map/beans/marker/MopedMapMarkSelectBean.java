/*
 * Selection change for one marker, matched by id; Jackson skips unknown fields.
 */
package com.cytavel.fmap.protocol.map.beans.marker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapMarkSelectBean {

  /**
   * 是否选中
   */
  public boolean isSelect;

  /**
   * mark的id
   */
  public String id;
}
