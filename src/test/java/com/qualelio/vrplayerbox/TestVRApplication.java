package com.qualelio.vrplayerbox;

import com.facebook.soloader.SoLoader;

/**
 * The Application under Robolectric: Fresco's SoLoader cannot look for native libraries there, so it
 * is put in test mode before VRApplication initialises Fresco.
 */
public class TestVRApplication extends VRApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
