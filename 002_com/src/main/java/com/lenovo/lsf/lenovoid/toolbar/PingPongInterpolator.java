/*
 * Wraps another Interpolator so that an animation runs forward over the first half of its time and
 * back over the second half.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.view.animation.Interpolator;

/**
 * Interpolator used for some toolbar item animations
 */
public final class PingPongInterpolator implements Interpolator {
    private Interpolator delegate;

    /**
     * constructor.
     * @param delegate delegate Interpolator
     */
    public PingPongInterpolator(Interpolator delegate){
        this.delegate = delegate;
    }

    @Override
    public final float getInterpolation(float input) {
        // Input 0.25 maps to 0.5, 0.5 to 1.0, 0.75 back to 0.5 and 1.0 to 0, so the delegate peaks
        // at the midpoint and ends at its start value.
        if(input < 0.5f){
            input = 2.0f * input;
        } else {
            input = 2.0f * (1.0f - input);
        }

        return delegate.getInterpolation(input);
    }
}
