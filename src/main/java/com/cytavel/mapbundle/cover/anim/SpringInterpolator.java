package com.cytavel.mapbundle.cover.anim;

import android.view.animation.Interpolator;

/**
 * Damped spring: overshoots and settles at 1; a smaller factor springs faster.
 */
public class SpringInterpolator implements Interpolator {
    private final float factor;

    public SpringInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
