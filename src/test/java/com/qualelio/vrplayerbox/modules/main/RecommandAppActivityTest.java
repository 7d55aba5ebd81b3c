/*
 * Checks the recommended-apps screen. It loads two app entries with the download bar hidden, and
 * tapping one starts ActionActivity with that app's title and page URL as extras.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.ActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommandAppActivityTest {

    /** The recommended apps (show_type 1) are listed; a tap opens the app's page. */
    @Test
    public void listsAppsAndOpensOne() throws Exception {
        MeTestSupport.user(null);
        RecommandAppActivity activity = UserTestSupport.start(RecommandAppActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // Both counts must reach two: the data arrives asynchronously and the rows are laid out
        // only afterwards.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_down).getVisibility());
        // The second row is tapped so the extras checked below can only belong to that app, not
        // the first.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("全景相册", intent.getStringExtra("title"));
        assertEquals("http://www.sample-app.example/apps/photos.html", intent.getStringExtra("url"));
    }
}
