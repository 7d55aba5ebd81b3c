package com.qualelio.vrplayerbox;

import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The Application under Robolectric: Fresco's SoLoader cannot look for native libraries there, so it
 * is put in test mode before VRApplication initialises Fresco. Each test is a new application on a
 * new data folder, so the file provider's cached roots of an earlier test are dropped.
 */
public class TestVRApplication extends VRApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
