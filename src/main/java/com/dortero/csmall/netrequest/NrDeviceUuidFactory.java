/*
 * Builds one device UUID per install and caches it in a static field shared by every instance. The
 * first constructor call reads a saved value from private SharedPreferences; otherwise it derives
 * the UUID from ANDROID_ID, or makes a random one, and saves it. getDeviceUuid returns null until
 * a constructor has run at least once.
 */
package com.dortero.csmall.netrequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备唯一标识：由ANDROID_ID生成（取不到时随机），首次生成后保存在本地
 */
public class NrDeviceUuidFactory {

    private static final String PREFS_FILE = "nr_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Static, so later instances skip all work and return the same value.
     */
    private static UUID uuid;

    public NrDeviceUuidFactory(Context context) {
        // Locks on the class so two threads cannot both generate and save different IDs.
        synchronized (NrDeviceUuidFactory.class) {
            if (uuid != null) return;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                // UUID.fromString throws IllegalArgumentException if the saved string is not a
                // valid UUID.
                uuid = UUID.fromString(id);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the same
            // UUID; an empty ID falls back to a random one that only survives through the saved
            // preference.
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("utf8")));
            // apply writes asynchronously, but the static field already holds the value for this
            // process.
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
