package com.tencent.sonic.sdk;

/** Stand-in for VasSonic's SonicSessionConfig (not served): per-session settings (the local server has no effect here). */
public class SonicSessionConfig {
    public static class Builder {
        public Builder setSupportLocalServer(boolean support) {
            return this;
        }

        public SonicSessionConfig build() {
            return new SonicSessionConfig();
        }
    }
}
