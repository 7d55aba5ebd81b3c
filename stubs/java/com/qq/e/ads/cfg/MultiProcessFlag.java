/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  the multi-process switch (nothing to switch in the stand-in).
 */
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
    public static void setMultiProcess(boolean multiProcess) {
    }
}
