/*
 * Groups the tooltip's Gravity sides and the Builder's style references; the class itself cannot
 * be instantiated.
 */
package com.cytavel.bundlelibrary.business.view.tipview;

import com.cytavel.bundlelibrary.R;

/**
 * A tooltip's settings as TooltipArrowDrawable reads them: the side of the anchor it stands on, and
 * the style its TooltipLayout attributes (colours, corners, arrow) come from.
 */
public final class Tooltip {

    private Tooltip() {
    }

    /**
     * The side of the anchor the tooltip stands on; its arrow points back to the anchor.
     */
    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * The theme attribute and the style the tooltip's look is read from; the default style is
     * TooltipLayoutDefault.
     */
    public static class Builder {
        int defStyleAttr = 0;
        /**
         * Both fields are package-private, so only classes in this package can read or change
         * them.
         */
        int defStyleRes = R.style.TooltipLayoutDefault;
    }
}
