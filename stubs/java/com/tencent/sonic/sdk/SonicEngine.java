/*
 * VasSonic's engine keeps the runtime and configs; this stub ignores them all.
 */
package com.tencent.sonic.sdk;

/** Stand-in for VasSonic's SonicEngine (not served): the process-wide engine that opens sessions. */
public class SonicEngine {
    private static SonicEngine instance;

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) instance = new SonicEngine();
        return instance;
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) throw new IllegalStateException("SonicEngine::createInstance() needs to be called before SonicEngine::getInstance()!");
        return instance;
    }

    public SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
        return new SonicSession(url);
    }
}
