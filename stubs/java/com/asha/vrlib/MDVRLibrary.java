/*
 * Lifecycle calls from the player (resume, pause, orientation change) do nothing here, while the
 * library passes them on to its GL view and motion sensors.
 */
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MD360Player4Android's MDVRLibrary (not served): keeps the display, interactive and
 * projection modes the player switches and hands the player a Surface once built; it renders no GL.
 */
public class MDVRLibrary {
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    private final Builder b;
    private final List<MD360Director> directors = new ArrayList<>();
    private Surface surface;
    private float textureWidth, textureHeight;

    private MDVRLibrary(Builder b) {
        this.b = b;
        for (int i = 0; i < 2; i++) directors.add(b.directorFactory == null ? MD360Director.builder().build() : b.directorFactory.createDirector(i));
        checkMotion();
        if (b.surfaceCallback != null) {
            // No GL context owns texture 0 here, so frames the player writes to this Surface are
            // never shown; the library's Surface feeds the texture it draws.
            surface = new Surface(new SurfaceTexture(0));
            new Handler(Looper.getMainLooper()).post(() -> { if (surface != null) b.surfaceCallback.onSurfaceReady(surface); });
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    // 体感模式（除 2 纯触摸外）要陀螺仪
    private void checkMotion() {
        SensorManager sm = (SensorManager) b.context.getSystemService(Context.SENSOR_SERVICE);
        if (b.interactiveMode != 2 && (sm == null || sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) && b.notSupport != null)
            b.notSupport.onNotSupport(b.interactiveMode);
    }

    public void switchDisplayMode(Activity activity, int mode) {
        if (mode == DISPLAY_MODE_NORMAL || mode == DISPLAY_MODE_GLASS) b.displayMode = mode;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        b.interactiveMode = mode;
        checkMotion();
    }

    /** 201..214 are the built-in projections; other modes need the projection factory. */
    public void switchProjectionMode(Activity activity, int mode) {
        if ((mode >= 201 && mode <= 214) || (b.projectionFactory != null && b.projectionFactory.createStrategy(mode) != null))
            b.projectionMode = mode;
    }

    public int getDisplayMode() {
        return b.displayMode;
    }

    public int getProjectionMode() {
        return b.projectionMode;
    }

    /**
     * Only recorded here; the library uses the texture size to keep the projected image's aspect
     * ratio.
     */
    public void onTextureResize(float width, float height) {
        textureWidth = width;
        textureHeight = height;
    }

    public void notifyPlayerChanged() {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onOrientationChanged(Activity activity) {
    }

    public void onDestroy() {
        if (surface != null) surface.release();
        surface = null;
    }

    public static class Builder {
        final Context context;
        int displayMode = DISPLAY_MODE_NORMAL, interactiveMode = 1, projectionMode = 201;
        IOnSurfaceReadyCallback surfaceCallback;
        INotSupportCallback notSupport;
        MD360DirectorFactory directorFactory;
        IMDProjectionFactory projectionFactory;
        MDPinchConfig pinchConfig;
        BarrelDistortionConfig barrelConfig;
        boolean pinchEnabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder displayMode(int mode) { displayMode = mode; return this; }
        public Builder interactiveMode(int mode) { interactiveMode = mode; return this; }
        public Builder projectionMode(int mode) { projectionMode = mode; return this; }
        public Builder asVideo(IOnSurfaceReadyCallback callback) { surfaceCallback = callback; return this; }
        public Builder ifNotSupport(INotSupportCallback callback) { notSupport = callback; return this; }
        public Builder pinchConfig(MDPinchConfig config) { pinchConfig = config; return this; }
        public Builder pinchEnabled(boolean enabled) { pinchEnabled = enabled; return this; }
        public Builder directorFactory(MD360DirectorFactory factory) { directorFactory = factory; return this; }
        public Builder projectionFactory(IMDProjectionFactory factory) { projectionFactory = factory; return this; }
        public Builder barrelDistortionConfig(BarrelDistortionConfig config) { barrelConfig = config; return this; }

        /** glViewId names the view the library draws on; it must be in the activity's layout. */
        public MDVRLibrary build(int glViewId) {
            if (((Activity) context).findViewById(glViewId) == null) throw new IllegalStateException("gl view not found");
            return new MDVRLibrary(this);
        }
    }
}
