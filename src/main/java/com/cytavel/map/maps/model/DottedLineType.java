/*
 * Int dash-style constants; NONE is -1, kept apart from the dash kinds 0 and 1.
 */
package com.cytavel.map.maps.model;

/**
 * Dash styles of lines and circle outlines.
 */
public final class DottedLineType {
    public static final int DOTTED_LINE_TYPE_NONE = -1;
    public static final int DOTTED_LINE_TYPE_SQUARE = 0;
    public static final int DOTTED_LINE_TYPE_CIRCLE = 1;

    private DottedLineType() {
    }
}
