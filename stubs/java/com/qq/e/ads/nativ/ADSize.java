/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  the size of a native express ad, in dp (FULL_WIDTH, AUTO_HEIGHT).
 */
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    final int width, height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
