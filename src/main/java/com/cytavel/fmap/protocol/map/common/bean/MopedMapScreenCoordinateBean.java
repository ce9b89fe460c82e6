/*
 * Screen position read from JSON, with a sign check.
 */
package com.cytavel.fmap.protocol.map.common.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapScreenCoordinateBean {
    public int xCoordinate;
    public int yCoordinate;

    public boolean isLegal() {
        // No upper bound is checked: (0, 5) passes, (-1, 5) fails.
        if (xCoordinate < 0 || yCoordinate < 0) {
            return false;
        }
        return true;
    }
}
