/*
 * A single marker animation of one kind (alpha, translate or scale), made through the static
 * factories, with a duration and an interpolator that are only stored. Marker.startAnimation calls
 * applyEnd, which writes the target value straight onto the marker. HLAnimationSet builds on the
 * protected constructor and overrides applyEnd.
 */
package com.cytavel.map.maps.model.animation;

import android.view.animation.Interpolator;

import com.cytavel.map.maps.model.LatLng;
import com.cytavel.map.maps.model.Marker;

/**
 * A marker animation (alpha, move or scale). No renderer runs here, so a started animation puts
 * the marker in its end state at once.
 */
public class HLAnimation {

    private static final int ALPHA = 0;
    private static final int TRANSLATE = 1;
    private static final int SCALE = 2;

    private final int kind;
    private final float fromValue;
    private final float toValue;
    private final LatLng fromPosition;
    private final LatLng toPosition;
    /**
     * Starts at 250 and is stored as given by setDuration.
     */
    private long duration = 250L;
    private Interpolator interpolator;

    protected HLAnimation() {
        // Kind -1 matches none of the three kinds, so applyEnd on a subclass that does not
        // override it changes nothing.
        this(-1, 0f, 0f, null, null);
    }

    private HLAnimation(int kind, float from, float to, LatLng fromPosition, LatLng toPosition) {
        this.kind = kind;
        this.fromValue = from;
        this.toValue = to;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    public static HLAnimation forAlpha(float from, float to) {
        return new HLAnimation(ALPHA, from, to, null, null);
    }

    public static HLAnimation forTranslate(LatLng from, LatLng to) {
        return new HLAnimation(TRANSLATE, 0f, 0f, from, to);
    }

    public static HLAnimation forScale(float from, float to) {
        return new HLAnimation(SCALE, from, to, null, null);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public LatLng getFromPosition() {
        return fromPosition;
    }

    public float getFromValue() {
        return fromValue;
    }

    public void applyEnd(Marker marker) {
        // Alpha sets the marker's alpha to toValue, e.g. forAlpha(0f, 1f) leaves alpha at 1.
        // Translate moves the marker to toPosition unless toPosition is null. A forScale animation
        // matches neither branch and leaves the marker unchanged.
        if (kind == ALPHA) {
            marker.setAlpha(toValue);
        } else if (kind == TRANSLATE && toPosition != null) {
            marker.setPosition(toPosition);
        }
    }
}
