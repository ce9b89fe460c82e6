/*
 * Adds icon states to a Cover: setIcons takes three icons, one for each of the first three
 * constants. The base marker maps STATE_CUSTOM to no icon.
 */
package com.cytavel.mapbundle.cover.marker;

import com.cytavel.mapbundle.cover.Cover;

public interface MarkerStateful extends Cover {

    int STATE_NORMAL = 1;
    int STATE_SECONDARY = 2;
    int STATE_HIGHLIGHT = 3;
    int STATE_CUSTOM = 4;

    void setState(int state);

    void setIcons(Object icon1, Object icon2, Object icon3);

    void applyState(int s);

    void applyHighlightIcon();

    void applyNormalIcon();

    void release();

}
