package com.cytavel.mapbundle.cover.anim;

import android.view.animation.Interpolator;

/**
 * Slide curve: goes to the target and back, so the marker hops up and lands where it was.
 */
public class TranslateInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(Math.PI * input);
    }
}
