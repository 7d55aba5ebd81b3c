/*
 * Stored only; the library zooms within these.
 */
package com.asha.vrlib.model;

/** Stand-in for MD360Player4Android's MDPinchConfig (not served). */
public class MDPinchConfig {
    float min = 1f, max = 5f, defaultValue = 1f;

    public MDPinchConfig setMin(float min) {
        this.min = min;
        return this;
    }

    public MDPinchConfig setMax(float max) {
        this.max = max;
        return this;
    }

    public MDPinchConfig setDefaultValue(float value) {
        defaultValue = value;
        return this;
    }
}
