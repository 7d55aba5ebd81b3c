package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.Intent;

import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "me" screens with the stand-in server up. */
final class MeTestSupport {
    private MeTestSupport() {
    }

    /** Logs out, and stores the svr.sample-app uid (null: none); the app's own login (api.videoservice) does not write it. */
    static void user(String svrUid) {
        StubServer.start();
        LoginUserInfo.getInstance().reset();
        SharePreferenceUtil.putString(RuntimeEnvironment.getApplication(), PreferenceKeys.UID, svrUid);
    }

    /** The class name of the activity started last from the given one. */
    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent.getComponent().getClassName();
    }

    static void assertStarted(Activity from, String simpleName) {
        assertEquals("com.qualelio.vrplayerbox.modules.main." + simpleName, started(from));
    }
}
