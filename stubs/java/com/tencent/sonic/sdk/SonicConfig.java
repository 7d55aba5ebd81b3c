package com.tencent.sonic.sdk;

/** Stand-in for VasSonic's SonicConfig (not served): engine settings, none used yet. */
public class SonicConfig {
    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
