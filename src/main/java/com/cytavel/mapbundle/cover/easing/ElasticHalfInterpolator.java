package com.cytavel.mapbundle.cover.easing;

import android.view.animation.Interpolator;

/**
 * Inverted elastic curve over the first half of the input, 0 afterwards.
 */
public class ElasticHalfInterpolator implements Interpolator {

    private float period = 0.5f;

    @Override
    public float getInterpolation(float t) {
        if (t < 0.5) {
            t = 2 * t;
            // Input 0..0.5 is stretched to 0..1 and the elastic-out curve is inverted, so the
            // result starts at 1 and settles near 0.
            return 1 - (float) (Math.pow(2, -10 * t) * Math.sin((t - period / 4) * (2 * Math.PI) / period) + 1);
        }
        else return 0;
    }

}
