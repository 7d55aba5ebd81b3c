/*
 * Supplies the VR library with one custom projection: mode 9611 yields a vertical multi-fisheye
 * projection built with 0.745f, and every other mode falls through the switch and returns null.
 */
package com.qualelio.vrplayerbox.modules.video.videoutils;

import com.asha.vrlib.common.MDDirection;
import com.asha.vrlib.strategy.projection.AbsProjectionStrategy;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.strategy.projection.MultiFishEyeProjection;

/**
 * 设置鱼眼视频的
 */
public class CustomProjectionFactory implements IMDProjectionFactory {

    /**
     * Mode id that callers pass to the library to select the projection built in createStrategy.
     */
    public static final int MODE_MULTI_FISHEYE = 9611;

    @Override
    public AbsProjectionStrategy createStrategy(int mode) {
        AbsProjectionStrategy strategy = null;
        switch (mode) {
            case MODE_MULTI_FISHEYE:
                strategy = new MultiFishEyeProjection(0.745f, MDDirection.VERTICAL);
                break;
        }
        return strategy;
    }
}
