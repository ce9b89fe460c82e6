/*
 * Holds a page's name and its layout and white-screen check settings as plain public fields that
 * are set by field name. The ints carry defaults, but only once a PageDimensions object exists.
 */
package com.cytavel.bundlelibrary.web.hybrid.model;

public class PageConfig {

    public String name;
    /**
     * Null unless it is set, so readers must check it before relying on any default inside it.
     */
    public PageDimensions dimensions;

    /**
     * Field defaults apply when the incoming JSON omits a key.
     */
    public static class PageDimensions {
        /**
         * type : 0
         * gravity : 2
         * maxWidth : 80
         * padding : 10
         * spacing : 2
         * offset : 0
         */

        public int type = 0;
        public int gravity = 2;
        public int maxWidth = 80;
        public int padding = 10;
        public int spacing = 2;
        public int offset = 0;

        /** White-screen check: seconds after the page opens (0 turns the check off). */
        public int interval = 0;
        /** The scan's colour distance from white, shrink factor, blocks per side and blank percent. */
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;
        /** 1 uploads the capture with the report. */
        public int uploadMode = 0;

    }
}
