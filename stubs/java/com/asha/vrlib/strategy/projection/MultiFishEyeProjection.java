package com.asha.vrlib.strategy.projection;

import com.asha.vrlib.common.MDDirection;

/** Stand-in for MD360Player4Android's MultiFishEyeProjection (not served): lens radius and lens layout. */
public class MultiFishEyeProjection extends AbsProjectionStrategy {
    final float radius;
    final MDDirection direction;

    public MultiFishEyeProjection(float radius, MDDirection direction) {
        this.radius = radius;
        this.direction = direction;
    }
}
