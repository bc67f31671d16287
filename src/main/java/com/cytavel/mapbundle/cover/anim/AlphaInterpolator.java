package com.cytavel.mapbundle.cover.anim;

import android.view.animation.Interpolator;

/**
 * Fade-in curve: quick at first, easing out.
 */
public class AlphaInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1f - (1f - input) * (1f - input);
    }
}
