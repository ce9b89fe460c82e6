/*
 * A circle cover whose fill and stroke colors come from Android color resources, resolved through
 * the supplied Context each time options are built or the circle is redrawn.
 */
package com.cytavel.mapbundle.cover.circle;

import android.content.Context;

import com.amap.api.maps.model.CircleOptions;
import com.cytavel.mapbundle.R;

public class StyledCircleOverlay extends BaseCircleOverlay {

    public static final String TAG = "tag_circle_park";

    private Context context;

    protected int fillColorRes = R.color.color_90a_B;
    protected int strokeColorRes = R.color.color_B;
    protected int strokeWidth = 0;

    public StyledCircleOverlay(Context context) {
        this.context = context;

        // Puts every instance in the same group name, replacing the base default.
        name = TAG;
    }

    @Override
    protected CircleOptions createOptions() {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.strokeColor(context.getResources().getColor(strokeColorRes));
        circleOptions.strokeWidth(strokeWidth);
        circleOptions.fillColor(context.getResources().getColor(fillColorRes));

        return circleOptions;
    }

    public void setFillColorRes(int fillColorRes) {
        this.fillColorRes = fillColorRes;
    }

    public void setStrokeColorRes(int strokeColorRes) {
        this.strokeColorRes = strokeColorRes;
    }

    /**
     * Unlike the base draw, this also pushes the current colors, center and radius onto a circle
     * that is already drawn, so values changed through the setters take effect on the next draw.
     * The base call has thrown or set circle by now, so circle is non-null here.
     */
    @Override
    public void remove() {
        super.remove();

        circle.setFillColor(context.getResources().getColor(fillColorRes));
        circle.setStrokeColor(context.getResources().getColor(strokeColorRes));
        circle.setCenter(center);
        circle.setRadius(radius);
    }

}
