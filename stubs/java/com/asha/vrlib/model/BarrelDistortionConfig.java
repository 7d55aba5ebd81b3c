/*
 * Stored only; the library applies it.
 */
package com.asha.vrlib.model;

/** Stand-in for MD360Player4Android's BarrelDistortionConfig (not served). */
public class BarrelDistortionConfig {
    boolean defaultEnabled;
    float scale = 1f;

    public BarrelDistortionConfig setDefaultEnabled(boolean enabled) {
        defaultEnabled = enabled;
        return this;
    }

    public BarrelDistortionConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }
}
