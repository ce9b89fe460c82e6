/*
 * Points the map should fit into view, with padding per side; Jackson skips unknown fields.
 */
package com.cytavel.fmap.protocol.map.beans.map;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapZoomBoundsBean {
    public List<MopedMapPointBean> points;
    public int leftPadding;
    public int rightPadding;
    public int topPadding;
    public int bottomPadding;

    /**
     * A null list and an empty list both fail.
     */
    public boolean isLegal() {
        return points != null && points.size() > 0;
    }
}
