/*
 * Plain holder for one white-screen rule. The dimensions field starts as a new object, so it is
 * non-null unless something sets it to null. Every setting inside it starts at 0.
 */
package com.cytavel.bundlelibrary.web.hybrid.model;

/**
 * One page of the "offline_check_white_5_60_0" config: the page whose url contains this url is
 * captured after interval seconds and scanned for a blank screen.
 */
public class WhiteScreenItem {

    public String url = "";
    public Dimensions dimensions = new Dimensions();

    public static class Dimensions {
        /** seconds after the page opens */
        public int interval;
        /** colour distance from white that still counts as white */
        public int scale;
        /** the capture is shrunk by this factor before the scan */
        public int threshold;
        /** blocks per side */
        public int step;
        /** percent of white blocks above which the page is blank */
        public int tolerance;
    }
}
