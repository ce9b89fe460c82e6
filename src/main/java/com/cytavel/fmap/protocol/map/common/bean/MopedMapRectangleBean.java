/*
 * Rectangle given by start and end integer coordinates, read from JSON with unknown keys skipped.
 */
package com.cytavel.fmap.protocol.map.common.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapRectangleBean {
    public int startX;

    public int startY;

    public int endX;

    public int endY;
}
