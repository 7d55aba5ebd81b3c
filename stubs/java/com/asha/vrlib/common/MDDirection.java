package com.asha.vrlib.common;

/** Stand-in for MD360Player4Android's MDDirection (not served). */
public enum MDDirection {
    HORIZONTAL, VERTICAL
}
