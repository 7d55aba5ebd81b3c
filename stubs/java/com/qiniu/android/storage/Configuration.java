/*
 * Stand-in for the Qiniu upload SDK (not usable as served, see FixedZone): upload settings. The stand-in
 * uploads every file in one form request, so chunk size, threshold and resume records are taken and unused.
 */
package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;

public final class Configuration {
    final FixedZone zone;
    final boolean useHttps;
    final int connectTimeout, responseTimeout;

    private Configuration(Builder b) {
        zone = b.zone;
        useHttps = b.useHttps;
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
    }

    public static class Builder {
        private FixedZone zone = FixedZone.c;
        private boolean useHttps;
        private int connectTimeout = 10, responseTimeout = 60;

        public Builder chunkSize(int size) {
            return this;
        }

        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder useHttps(boolean https) {
            useHttps = https;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Builder recorder(Object recorder) {
            return this;
        }

        public Builder recorder(Object recorder, Object keyGenerator) {
            return this;
        }

        public Builder zone(FixedZone z) {
            zone = z;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
