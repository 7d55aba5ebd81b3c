package com.tencent.sonic.sdk;

import android.content.Context;

/** Stand-in for VasSonic's SonicRuntime (not served): the host app's side of the engine. */
public class SonicRuntime {
    public SonicRuntime(Context context) {
    }
}
