package com.cytavel.mapbundle.cover.easing;

import android.view.animation.Interpolator;

/**
 * Rises to 1 within the first fifth of the input and stays there.
 */
public class EarlyRiseInterpolator implements Interpolator {

    private float power;

    public EarlyRiseInterpolator() {
        this.power = 1.0f;
    }

    @Override
    public float getInterpolation(float t) {
        if ((t < 0.2)) {
            // Input below 0.2 is stretched to 0..1, so 0.1 becomes 0.5 and the curve returns 0.25.
            t = t * 5;
            if (power == 1.0) {
                return (t * t);
            } else {
                return (float) Math.pow(t, power * 2.0f);
            }
        }
        return 1f;
    }

}
