/*
 * Two endpoints of a distance request; Jackson skips unknown JSON fields.
 */
package com.cytavel.fmap.protocol.map.beans.map;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapDistanceBean {
    public MopedMapPointBean startPoint;
    public MopedMapPointBean endPoint;

    /**
     * Checks only that both points are set, not their coordinates.
     */
    public boolean isLegal() {
        return startPoint != null && endPoint != null;
    }
}
