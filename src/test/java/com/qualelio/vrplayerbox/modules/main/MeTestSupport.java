package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.Intent;

import android.widget.GridView;

import com.qualelio.vrplayerbox.FragmentTestSupport;
import com.qualelio.vrplayerbox.R;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "me" screens with the stand-in server up. */
final class MeTestSupport {
    private MeTestSupport() {
    }

    /** Nobody logged in; with a phone number, that user (PHONE or PHONE2) logs in on the app's login screen. */
    static void user(String phone) throws Exception {
        UserTestSupport.reset();
        if (phone != null) UserTestSupport.login(phone, phone.equals(UserTestSupport.PHONE) ? UserTestSupport.PASSWORD : UserTestSupport.PASSWORD2);
    }

    /** The me tab's grid entry with this title, tapped: the screen it opens. */
    static <T extends Activity> T open(String title, Class<T> cls) {
        MainFragment me = new MainFragment();
        Activity host = FragmentTestSupport.host(me);
        GridView grid = (GridView) me.getView().findViewById(R.id.main_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((Item) grid.getAdapter().getItem(i)).getTitle())) grid.performItemClick(grid.getChildAt(i), i, i);
        }
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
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
