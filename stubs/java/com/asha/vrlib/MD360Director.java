/*
 * Keeps pitch only; the library's director positions the camera.
 */
package com.asha.vrlib;

/** Stand-in for MD360Player4Android's MD360Director (not served): the camera's pitch. */
public class MD360Director {
    final float pitch;

    private MD360Director(float pitch) {
        this.pitch = pitch;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private float pitch;

        public Builder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public MD360Director build() {
            return new MD360Director(pitch);
        }
    }
}
