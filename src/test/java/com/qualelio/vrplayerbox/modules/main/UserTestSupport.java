package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.qualelio.vrplayerbox.CoreTestSupport;
import com.qualelio.vrplayerbox.modules.main.event.LoginRefreshEvent;
import com.qualelio.vrplayerbox.modules.main.event.LogoutRefreshEvent;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.UserApi;

import static org.junit.Assert.assertEquals;

/** Screens of the user area against the stand-in server's UserApi (users of data/user/users.json). */
final class UserTestSupport {
    static final String PHONE = "13800138000", PASSWORD = "abc12345", PHONE2 = "13900139000", PASSWORD2 = "vrmi6789";

    private UserTestSupport() {
    }

    /** Counts the login/logout events the app posts. */
    public static class Events {
        public int login, logout;

        @Subscribe
        public void on(LoginRefreshEvent e) {
            login++;
        }

        @Subscribe
        public void on(LogoutRefreshEvent e) {
            logout++;
        }
    }

    /** Server back to its data file, nobody logged in, no QQ/WeChat/Weibo account signed in; returns an event counter. */
    static Events reset() throws Exception {
        StubServer.start();
        UserApi.reset();
        LoginUserInfo.getInstance().reset();
        UserDatabaseMng.getInstance(RuntimeEnvironment.getApplication()).DeleteUser();
        Tencent.signIn(null, null, null);
        SsoHandler.signIn(null, null, null);
        com.tencent.mm.sdk.openapi.WXAPIFactory.signIn(null, null, null);
        Events events = new Events();
        EventBus.getDefault().register(events);
        return events;
    }

    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().visible().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        CoreTestSupport.waitUntil(condition);
    }

    /** Logs in on the login screen, as the user would. */
    static void login(String phone, String password) throws Exception {
        LoginActivity a = start(LoginActivity.class);
        type(a, com.qualelio.vrplayerbox.R.id.phon_et, phone);
        type(a, com.qualelio.vrplayerbox.R.id.pass_et, password);
        click(a, com.qualelio.vrplayerbox.R.id.loading_tv);
        waitUntil(a::isFinishing);
    }

    /** The user row the app keeps in user.db: column → value, or null when there is none. */
    static String stored(String column) {
        try (Cursor c = UserDatabaseMng.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("user", new String[]{column}, null, null, null, null, null)) {
            if (!c.moveToFirst()) return null;
            assertEquals(1, c.getCount());
            return c.getString(0);
        }
    }
}
