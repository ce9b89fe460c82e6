/*
 * Builds a static, unanimated label marker for a spot: a colored dot next to a stroked title, both
 * styled from options. The result is drawn to a bitmap and added below the mask layer. If options
 * is null nothing is built and marker stays null, so setVisible and destroy do nothing.
 */
package com.amap.pickupspot;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.pickupspot.ui.CircleView;
import com.amap.pickupspot.ui.StrokeTextView;

public class RecommendSpotLabel {
    private Marker marker;
    private Context context;
    private AMap map;

    public RecommendSpotLabel(Context context, AMap map, String name, LatLng location,
                              RecommendSpotOptions options) {
        this.context = context;
        this.map = map;
        // Without options nothing is added to the map.
        if (options == null) {
            return;
        }
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        CircleView circleView = new CircleView(context);
        circleView.setCircleColor(options.getBreatheCircleColor());
        StrokeTextView nameTextView = new StrokeTextView(context);
        nameTextView.setText(name);
        nameTextView.setMaxEms(6);
        nameTextView.setTextColor(options.getTextColor());
        // Stroke color and width are fixed here and not taken from options.
        nameTextView.setStrokeColor(Color.parseColor("#ffffff"));
        nameTextView.setStrokeWidth(5);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.getTextSize());
        // circleRadius is read as dp and used for the dot view's full width and height. For
        // example, 6 dp at density 3 gives an 18 px square.
        int circleSize = CameraBoundsUtil.dpToPx(context, options.getCircleRadius());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize,
                circleSize);
        container.addView(circleView, params);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This margin is in raw pixels and is not converted from dp.
        nameParams.leftMargin = 8;
        container.addView(nameTextView, nameParams);
        // Renders the container as it is now; later changes to these views do not reach the
        // marker.
        BitmapDescriptor mSpotDotMarkerLabelDescriptor = BitmapDescriptorFactory.fromView(container);
        // Anchor fractions put the map point near the image's left edge and just below its
        // vertical middle.
        marker = map.addMarker(new MarkerOptions().position(location).belowMaskLayer(true)
                .icon(mSpotDotMarkerLabelDescriptor).position(location).anchor(0.044f, 0.55f));
    }

    public void setVisible(boolean visible) {
        if (marker != null) {
            marker.setVisible(visible);
        }
    }

    /**
     * After destroy the label cannot be shown again, because marker is null.
     */
    public void destroy() {
        if (marker != null) {
            marker.destroy();
            marker = null;
        }
    }
}
