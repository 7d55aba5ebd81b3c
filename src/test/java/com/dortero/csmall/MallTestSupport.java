package com.dortero.csmall;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.util.CsMallContant;
import com.dortero.csmall.util.CsMallUserInfoHandler;

import org.robolectric.Robolectric;

import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Joins the mall to the stand-in server the way the host's MainActivity.initCsMall does. */
final class MallTestSupport {
    private MallTestSupport() {
    }

    /** The host's log-out, then its initCsMall for openId (null: nobody logged in). */
    static void openMall(String openId) {
        StubServer.start();
        CsMallUserInfoHandler.getInstance().setCsMallUserInfo(null);
        CsMallUserInfoHandler.getInstance().setShoppingCartCount(-1);
        CsMallUserInfoHandler.getInstance().cleanToken();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("ver", "2.0");
        params.put("appver", "1");
        params.put("platform", "2");
        params.put("app_package", "com.qualelio.vrplayerbox");
        params.put("clientid", "test-device");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("channel", "unknown");
        params.put("app_key", "YOUR_CS_MALL_APP_KEY");
        CsMallOpenApi.getInstance().init(4, openId, params);
        CsMallContant.MajorModuleApplicationId = "com.qualelio.vrplayerbox";
    }

    /** Runs the main looper until the condition holds (the requests answer on other threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Starts the activity the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        return start(cls, intent);
    }

    /** Every visible text on the screen, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
