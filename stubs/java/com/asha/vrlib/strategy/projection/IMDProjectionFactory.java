package com.asha.vrlib.strategy.projection;

/** Stand-in for MD360Player4Android's IMDProjectionFactory (not served): custom projections by mode id. */
public interface IMDProjectionFactory {
    AbsProjectionStrategy createStrategy(int mode);
}
