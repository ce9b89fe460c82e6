/*
 * An elastic ease-out curve, 2^(-10t)·sin((t − period/4)·2π/period) + 1. At t=0 the sine term is
 * sin(−π/2) = −1, giving 0; the curve overshoots 1 and ends near 1 at t=1, where 2^-10 is about
 * 0.001. A smaller period gives more swings.
 */
package com.cytavel.mapbundle.cover.easing;

import android.view.animation.Interpolator;

public class ElasticOutInterpolator implements Interpolator {

    private float period;

    public ElasticOutInterpolator(float period) {
        this.period = period;
    }

    @Override public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
    }

}
