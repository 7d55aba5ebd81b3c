/*
 * Hosts CinemaFragment through FragmentTestSupport on reset stub data and checks its category
 * tabs, the top banner, the search text and the drop-down menu. One instance is added and removed
 * before its categories arrive, and all later checks run on a second hosted instance. The drawable
 * names behind fixed numeric ids are then pinned. Each of the three menu rows is opened in turn,
 * with the popup reopened each time.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.FragmentTestSupport;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import android.view.View;
import android.widget.PopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CinemaFragmentTest {

    @Test
    public void showsCategoryTabsTopBannerAndMoreMenu() throws Exception {
        VideoTestSupport.reset();
        FragmentTestSupport.addAndRemove(new CinemaFragment()); // one closed before its categories arrive drops the answer
        FragmentActivity a = FragmentTestSupport.host(new CinemaFragment());
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_bar);
        // the loading overlays (this screen's and its first page's) go once the data is in
        FragmentTestSupport.waitUntil(() -> tabs.getTabCount() == 4 && a.findViewById(R.id.img_desc).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.ll_down).getVisibility() == View.GONE);
        assertEquals("精选", tabs.getTabAt(0).getText());
        assertEquals("风景", tabs.getTabAt(3).getText());
        // The fetched categories are also cached as text in preferences under Category.
        assertTrue(SharePreferenceUtil.getString(a, "Category", "").contains("纪录片"));
        assertEquals("限时活动", ((TextView) a.findViewById(R.id.img_desc)).getText());
        // The search box text arrives separately from the tabs, so it gets its own wait.
        FragmentTestSupport.waitUntil(() -> ((TextView) a.findViewById(R.id.tx_search)).getText().length() > 0);

        // The banner image opens ActionActivity, with the event page address passed as url.
        a.findViewById(R.id.img_title).performClick();
        Intent h5 = shadowOf(a).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("http://api.video.example/h5/event.html", h5.getStringExtra("url"));

        // the menu's numbered images are the pinned drawables
        assertEquals("collection", a.getResources().getResourceEntryName(2131230884));
        assertEquals("history", a.getResources().getResourceEntryName(2131230989));
        assertEquals("location_icon", a.getResources().getResourceEntryName(2131231071));
        assertEquals("drawable", a.getResources().getResourceTypeName(2131231059));

        // Expected targets in menu order; index i picks both the row to click and the activity it
        // must start.
        Class<?>[] opens = {CollectActivity.class, HistoryActivity.class, LocationActivity.class};
        for (int i = 0; i < 3; i++) {
            // The menu is reopened on every pass because a row click closes the popup.
            a.findViewById(R.id.btn_drop).performClick();
            // The application's latest popup is the one the drop button has just shown.
            PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            RecyclerView menu = (RecyclerView) popup.getContentView().findViewById(R.id.pipf_list);
            List<View> rows = VideoTestSupport.rows(menu);
            assertEquals(new String[]{"我的收藏", "历史记录", "本地视频"}[i], ((TextView) rows.get(i).findViewById(R.id.liipl_txt)).getText());
            rows.get(i).performClick();
            assertTrue(!popup.isShowing());
            assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
