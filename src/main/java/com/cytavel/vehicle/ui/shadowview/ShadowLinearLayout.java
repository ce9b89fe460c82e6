/*
 * The three constructors pass straight to LinearLayout. The only addition turns a dp shadow depth
 * into the view's elevation.
 */
package com.cytavel.vehicle.ui.shadowview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that casts a shadow around its outline; setShadowElevation sets the shadow's depth in dp
 * (0 takes the shadow away).
 */
public class ShadowLinearLayout extends LinearLayout {

    public ShadowLinearLayout(Context context) {
        super(context);
    }

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShadowElevation(int elevationDp) {
        // Elevation is in pixels, so the dp value is scaled by density: 4 dp on a density-2 screen
        // gives 8 px.
        setElevation(elevationDp * getResources().getDisplayMetrics().density);
    }
}
