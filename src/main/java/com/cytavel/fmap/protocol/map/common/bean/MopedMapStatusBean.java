/*
 * Zoom and drag switches for the map, read from JSON with unknown keys skipped.
 */
package com.cytavel.fmap.protocol.map.common.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapStatusBean {
    public boolean zoomEnable;//地图的缩放功能
    public boolean dragEnable;//地图是否可拖动
}
