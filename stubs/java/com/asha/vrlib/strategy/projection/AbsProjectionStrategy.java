package com.asha.vrlib.strategy.projection;

/** Stand-in for MD360Player4Android's AbsProjectionStrategy (not served): a projection of the video texture. */
public abstract class AbsProjectionStrategy {
}
