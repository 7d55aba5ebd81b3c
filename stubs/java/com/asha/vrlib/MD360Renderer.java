package com.asha.vrlib;

/** Stand-in for the VR library's renderer (not served): only the screen-mode name the app's build of it took. */
public class MD360Renderer {
    static String mode;

    public static void setMode(String name) {
        mode = name;
    }
}
